/*
 * Draws one bitmap from a list of cache keys, chosen by a frame index, stretched over a target
 * area whose size must be set first. Each successful draw records that bitmap's pixel size, which
 * callers read back to size an offscreen render.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import java.util.List;

public class BackgroundRenderer
{
  private List<String> keys;
  private int width;
  private int height;
  private int bitmapWidth;
  private int bitmapHeight;
  private int index = 0;
  
  public BackgroundRenderer(List<String> keys)
  {
    this.keys = keys;
  }
  
  public int getIndex()
  {
    synchronized (this)
    {
      return this.index;
    }
  }
  
  public void setIndex(int index)
  {
    synchronized (this)
    {
      this.index = index;
    }
  }
  
  public int getCount()
  {
    return keys.size();
  }
  
  public void draw(Canvas canvas)
  {
    // Until setWidth and setHeight give a positive size, nothing is drawn and the recorded bitmap
    // size keeps its old value.
    if ((width <= 0) || (height <= 0))
    {
      return;
    }
    // The index must lie between 0 and getCount() - 1, or List.get throws.
    Bitmap bitmap = BitmapCache.getInstance().getBitmap((String)keys.get(index));
    if ((bitmap == null) || (bitmap.isRecycled()))
    {
      Log.e("Background", "background is null or recycled");
      return;
    }
    // The whole bitmap is stretched into the target rectangle with no aspect correction: a
    // 1080x1920 bitmap in a 540x800 area scales by 0.5 across and about 0.42 down.
    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    this.bitmapHeight = bitmap.getHeight();
    this.bitmapWidth = bitmap.getWidth();
    Rect dest = new Rect(0, 0, width, height);
    canvas.drawBitmap(bitmap, src, dest, null);
  }
  
  public int getWidth()
  {
    return width;
  }
  
  public void setWidth(int width)
  {
    this.width = width;
  }
  
  public int getHeight()
  {
    return height;
  }
  
  public void setHeight(int height)
  {
    this.height = height;
  }
  
  public int getBitmapWidth()
  {
    return this.bitmapWidth;
  }
  
  public int getBitmapHeight()
  {
    return this.bitmapHeight;
  }
}
