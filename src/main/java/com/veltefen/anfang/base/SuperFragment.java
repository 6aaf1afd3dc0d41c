/*
 * Base fragment that inflates the layout a subclass names in getContentResId, then hands the
 * created view to initEvent, so subclasses supply only a layout id and their setup code. It also
 * offers helpers that start activities from the application context and show short toasts.
 */
package com.veltefen.anfang.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veltefen.anfang.App;

import java.io.Serializable;

public abstract class SuperFragment extends Fragment {

  public Fragment mFragment = this;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework attaches the returned view to the
    // container itself.
    return inflater.inflate(getContentResId(), container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initEvent(view);
  }

  protected abstract int getContentResId();

  protected abstract void initEvent(View view);

  public void startActivityNoFinish(Class t) {
    startActivity(new Intent(App.instance.getApplicationContext(), t));
  }

  public void startActivityNoFinish(Class t, Serializable params) {
    // The Serializable is put under the extra key eid_params, so the started activity must read
    // that same key.
    startActivity(new Intent(App.instance.getApplicationContext(),t).putExtra("eid_params",params));
  }

  public void startActivityNoFinish(Class t, String tag, String params) {
    startActivity(new Intent(App.instance.getApplicationContext(),t).putExtra(tag, params));
  }

  public void showToast(String msg) {
    // Null or empty messages are skipped, so no blank toast appears.
    if (TextUtils.isEmpty(msg)) {
      return;
    }
    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
  }



}
