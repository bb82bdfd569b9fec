/*
 * Holds a list of item strings, a selection flag and a matrix, and counts a null list as zero
 * items.
 */
package unnamed;

import android.graphics.Matrix;

import java.util.List;

public class LayerData
{
  public int getItemCount()
  {
    if (items == null)
    {
      return 0;
    }
    return items.size();
  }
  
  public List<String> items;
  public Boolean selected;
  public Matrix transform;
}
