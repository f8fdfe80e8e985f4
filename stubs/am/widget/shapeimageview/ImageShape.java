// Stand-in for am.widget.shapeimageview.ImageShape (ShapeImageView library, not served): the outline
// a ShapeImageView clips its picture to and draws its border along.
package am.widget.shapeimageview;

import android.graphics.Path;
import android.graphics.RectF;

public abstract class ImageShape {

    /** writes the outline of the shape for the view bounds [bounds] into [path] */
    public abstract void makeShape(ShapeImageView view, RectF bounds, Path path);
}
