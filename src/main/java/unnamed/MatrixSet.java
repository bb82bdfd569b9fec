/*
 * Bundles six matrices and copies them deeply, so a copy can be changed without touching the
 * original's matrices.
 */
package unnamed;

import android.graphics.Matrix;

public class MatrixSet implements Cloneable {
    public Matrix drawMatrix;
    public Matrix inverseMatrix;
    public Matrix cropMatrix;
    public Matrix mapMatrix;
    public Matrix savedMatrix;
    public Matrix tempMatrix;

    public MatrixSet()
    {
        drawMatrix = new Matrix();
        inverseMatrix = new Matrix();
        cropMatrix = new Matrix();
        mapMatrix = new Matrix();
        savedMatrix = new Matrix();
        tempMatrix = new Matrix();
    }

    public Object clone()
    {
      return copy();
    }
    
    public MatrixSet copy()
    {
        try
        {
            // super.clone gives a shallow copy that still shares every matrix, so each field is
            // replaced with a new Matrix built from the source's values.
            MatrixSet clone = (MatrixSet)super.clone();
            clone.drawMatrix = new Matrix(drawMatrix);
            clone.inverseMatrix = new Matrix(inverseMatrix);
            clone.cropMatrix = new Matrix(cropMatrix);
            clone.mapMatrix = new Matrix(mapMatrix);
            clone.savedMatrix = new Matrix(savedMatrix);
            clone.tempMatrix = new Matrix(tempMatrix);
            return clone;
        }
        catch (Throwable ex)
        {
          throw sneakyThrow(ex);
        }
    }
  
  /**
   * Rethrows any throwable, checked ones included, without declaring it. The cast to T is erased,
   * and the caller's throw never runs because this method always throws.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
