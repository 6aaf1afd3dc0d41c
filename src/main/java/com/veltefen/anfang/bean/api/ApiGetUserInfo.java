/*
 * ApiBase envelope typed to an IdInfo payload, adding no members.
 */
package com.veltefen.anfang.bean.api;

import com.veltefen.anfang.base.ApiBase;
import com.veltefen.anfang.bean.IdInfo;

public class ApiGetUserInfo extends ApiBase<IdInfo> {

}
