/*
 * ApiBase envelope whose payload is a list of DataBean entries.
 */
package com.veltefen.anfang.bean.api;

import com.veltefen.anfang.base.ApiBase;
import com.veltefen.anfang.bean.DataBean;

import java.util.List;

public class ApiSearch extends ApiBase<List<DataBean>> {

}
