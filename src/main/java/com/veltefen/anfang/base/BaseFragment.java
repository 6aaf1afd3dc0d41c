/*
 * Abstract fragment that inherits all behaviour from SuperFragment and adds none.
 */
package com.veltefen.anfang.base;

public abstract class BaseFragment extends SuperFragment {

}
