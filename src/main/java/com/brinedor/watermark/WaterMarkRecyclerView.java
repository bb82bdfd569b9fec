/*
 * Horizontal list of watermark tiles that creates its own WaterMarkAdapter and forwards data,
 * listener and selection calls to it. Setting data or the selected item only stores state in the
 * adapter; updateRecylerData redraws every row.
 */
package com.brinedor.watermark;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;

import unnamed.WaterMarkItem;

public class WaterMarkRecyclerView extends RecyclerView {

  WaterMarkAdapter markAdapter;

  public WaterMarkRecyclerView(Context context) {
    super(context);
    init();
  }

  public WaterMarkRecyclerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {

    // Done from both constructors, so the adapter is in place before any setter is called.
    markAdapter = new WaterMarkAdapter(getContext());
    setAdapter(markAdapter);

    // Left to right, not reversed, with scrollbars hidden below.
    LinearLayoutManager linearLayout = new LinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false);
    setLayoutManager(linearLayout);
    setHorizontalScrollBarEnabled(false);
    setVerticalScrollBarEnabled(false);

  }

  public void setWaterMarkData(ArrayList<WaterMarkItem> _markItems) {
    if (markAdapter != null) {
      markAdapter.setWaterMarkData(_markItems);
    }
  }

  public void setMarkListener(WaterMarkContainer.MarkListener _markListener) {
    if (markAdapter != null) {
      markAdapter.setMarkListener(_markListener);
    }
  }


  /**
   * Does not refresh rows; call updateRecylerData afterwards.
   */
  public void setMarkSelectedItem(WaterMarkItem curMarkItem) {
    markAdapter.setSelectedItem(curMarkItem);
  }


  public void updateRecylerData() {
    markAdapter.notifyDataSetChanged();
  }


  public WaterMarkItem getcCurSelWatermarkItem() {
    return markAdapter.getSelectedItem();
  }


}
