/*
 * Contract for adding or removing the item at a list position, given the clicked view.
 */
package com.pelvofen.yunshangcanting.imp;

import android.view.View;

public interface ShopCartImp {
  //添加商品
  void add(View v, int position);
  //移除商品
  void remove(View v, int position);
}
