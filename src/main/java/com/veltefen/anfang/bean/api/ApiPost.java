/*
 * ApiBase envelope whose payload is a PostId, with no added members.
 */
package com.veltefen.anfang.bean.api;

import com.veltefen.anfang.base.ApiBase;
import com.veltefen.anfang.bean.PostId;

public class ApiPost extends ApiBase<PostId> {
}
