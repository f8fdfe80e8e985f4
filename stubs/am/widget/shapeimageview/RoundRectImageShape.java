// Stand-in for am.widget.shapeimageview.RoundRectImageShape (ShapeImageView library, not served):
// a rectangle with round corners of the view's round-rect radius.
package am.widget.shapeimageview;

import android.graphics.Path;
import android.graphics.RectF;

public class RoundRectImageShape extends ImageShape {

    @Override
    public void makeShape(ShapeImageView view, RectF bounds, Path path) {
        float radius = Math.min(view.getRoundRectRadius(), Math.min(bounds.width(), bounds.height()) / 2f);
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }
}
