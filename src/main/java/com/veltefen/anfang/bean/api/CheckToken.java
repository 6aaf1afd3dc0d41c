/*
 * ApiBase envelope with an untyped Object payload, adding no members.
 */
package com.veltefen.anfang.bean.api;

import com.veltefen.anfang.base.ApiBase;

public class CheckToken extends ApiBase<Object> {
}
