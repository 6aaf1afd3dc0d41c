/*
 * ApiBase envelope typed to a User payload; it declares no members.
 */
package com.veltefen.anfang.bean.api;

import com.veltefen.anfang.base.ApiBase;
import com.veltefen.anfang.bean.User;

public class ApiLogin extends ApiBase<User> {
}
