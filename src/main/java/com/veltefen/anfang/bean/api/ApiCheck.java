/*
 * Response envelope whose payload is a CheckBean; all fields come from ApiBase.
 */
package com.veltefen.anfang.bean.api;

import com.veltefen.anfang.base.ApiBase;
import com.veltefen.anfang.bean.CheckBean;

public class ApiCheck extends ApiBase<CheckBean> {

}
