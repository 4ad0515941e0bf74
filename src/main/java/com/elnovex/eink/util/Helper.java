/*
 * Static helpers for pen-stroke input and geometry: they classify a Strokes point list as a tap, a
 * delete gesture or an insert caret, compare and map rectangles and points with tolerances or a
 * Matrix, and turn objects or a RootGraphicsNode tree into bytes and back. Stroke points arrive as
 * a flat float array of alternating x and y values. Several methods write into static scratch
 * objects (tmpPoints, tmpRect, tmpPoint, tmpMapPoints), so calls must not overlap across threads,
 * and a returned shared object is overwritten by the next call. The byte helpers wrap
 * ObjectOutputStream and ObjectInputStream, while the node helpers go through HandInkBuilder with
 * the InkSerialize streams.
 */
package com.elnovex.eink.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.eink.builder.InkInputStream;
import com.elnovex.eink.builder.InkOutputStream;
import com.elnovex.eink.builder.hand.HandInkBuilder;
import com.elnovex.eink.builder.impl.InkSerializeReadStream;
import com.elnovex.eink.builder.impl.InkSerializeWriteStream;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.epen.Strokes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Comparator;

public class Helper {

    /**
     * Initial capacity of the buffer used by serialize(Serializable); ByteArrayOutputStream grows
     * past it as needed.
     */
    private static final int    bufferSize       = 512;
    /**
     * Exclusive upper bound on a stroke's bounding-box width and height for isPointTouch to count
     * it as a tap.
     */
    private static final float  touchSize        = 15;
    /**
     * Scratch buffer for transform, shared by every caller.
     */
    private static float[]      tmpPoints        = new float[2];
    /**
     * In isInsertSymbol it caps the running x progress and is subtracted from the returned tip's y
     * in the upward branch.
     */
    private static final int    maxStep          = 10;
    /**
     * In isDeleteSymbol, the most the end y may differ from the start y; half of it bounds each
     * y's distance from their midpoint.
     */
    private static final float  deleteTolerance = 12;

    /**
     * Starts a 1x1 box at the first x,y pair, grows it to cover every later pair, and reports a
     * tap when both sides are under touchSize; a single point yields a 1x1 box and returns true.
     */
    public static boolean isPointTouch(Strokes strokes) {
        float[] points = strokes.getPoints();

        if (points == null || points.length < 1) {
            return false;
        }

        RectF r = new RectF();
        r.set(points[0], points[1], points[0] + 1, points[1] + 1);
        for (int i = 2; i < points.length; i += 2) {
            r.union(points[i], points[i + 1]);
        }

        return r.width() < touchSize && r.height() < touchSize;
    }

    /**
     * Recognises a roughly horizontal stroke drawn leftward: at least five points, first x not
     * left of last x, end y within deleteTolerance of start y, and every y within half of it of
     * their midpoint. Example: start y 100 and end y 104 give midpoint 102, so any y outside
     * 96..108 rejects the stroke.
     */
    public static boolean isDeleteSymbol(Strokes strokes) {

        float[] Points = strokes.getPoints();
        if (Points.length < 10) {
            return false;
        }

        if (Points[0] < Points[Points.length - 2]) {
            return false;
        }

        float deltaY;

        deltaY = Points[Points.length - 1] - Points[1];

        if (Math.abs(deltaY) > deleteTolerance) {
            return false;
        }

        float midValue = (Points[1] + Points[Points.length - 1]) / 2;

        int i = 0;
        for (i = 0; i < Points.length / 2; i++) {
            if (Math.abs(Points[2 * i + 1] - midValue) > deleteTolerance / 2) {
                return false;
            }
        }

        return true;
    }

    /**
     * Detects a caret drawn in one x direction and returns its tip, or null. haveCusp and
     * haveEndPoint hold array indexes of the largest and smallest y seen, and the average y
     * decides which shape is accepted.
     */
    public static PointF isInsertSymbol(Strokes strokes) {

        float[] Points = strokes.getPoints();
        if (Points.length < 10) {
            return null;
        }

        boolean haveTip = true;

        float deltaY = Points[1];
        float avgY = Points[1];
        int haveCusp = 1;
        int haveEndPoint = 1;

        haveTip = false;

        // haveTip is true when the stroke ends right of where it starts; the walk below then
        // enforces that direction.
        if (Points[0] - Points[Points.length - 2] < 0) {
            haveTip = true;
        }

        float sumX = 0;

        for (int i = 2; i < Points.length; i += 2) {

            // Running x progress: drifting more than 5 against the chosen direction rejects the
            // stroke, and the cap at maxStep keeps a long forward run from excusing a later
            // reversal.
            sumX += Points[i] - Points[i - 2];

            if (haveTip) {
                if (sumX < -5) {
                    return null;
                }

                if (sumX > maxStep) {
                    sumX = maxStep;
                }
            } else {
                if (sumX > 5) {
                    return null;
                }

                if (sumX < -maxStep) {
                    sumX = -maxStep;
                }
            }

            if (Points[haveCusp] < Points[i + 1]) {
                haveCusp = (i + 1);
            }

            if (Points[haveEndPoint] > Points[i + 1]) {
                haveEndPoint = (i + 1);
            }

            // Sums every y, starting from Points[1] set above, so it can be divided by the point
            // count.
            deltaY += Points[i + 1];

        }

        // get average Y
        avgY = (2 * deltaY / Points.length);

        // avgY is that sum over the point count (length / 2). Example: ys 10,20,30,20,10 sum to
        // 90, so avgY = 18; start and end are below it and the largest y, 30, is above, so the
        // else branch returns the point at y 30.
        if (Points[1] > avgY) {
            // Start and end above the average with the smallest y below it: returns the x paired
            // with that smallest y, with maxStep subtracted from the y.
            if (Points[Points.length - 1] > avgY && Points[haveEndPoint] < avgY) {
                return new PointF(Points[haveEndPoint - 1], Points[haveEndPoint] - maxStep);
            }
        } else {
            if (Points[1] < avgY && Points[Points.length - 1] < avgY && Points[haveCusp] > avgY) {
                return new PointF(Points[haveCusp - 1], Points[haveCusp]);
            }
        }

        return null;
    }

    private static RectF tmpRect = new RectF();
    /**
     * True when the overlap covers more than half of two's area; only two's area counts. Example:
     * two 10x10 squares offset by 4 in x overlap 6x10 = 60 > 50, so true. Writes into the shared
     * tmpRect.
     */
    public static boolean mostlyInArea(RectF one, RectF two) {
        RectF intersection = tmpRect;
        boolean intersect = intersection.setIntersect(one, two);
        if (!intersect) {
            return false;
        }
        float intersectionArea = intersection.width() * intersection.height();
        if (intersectionArea * 2 > two.width() * two.height()) {
            return true;
        }
        return false;
    }

    // rectangle comparator with tolerance eps
    public static Comparator<RectF> getRectComparator(final float eps) {
        // Wraps compareTo, so the order is by top, bottom, left, then right, each within eps.
        return new Comparator<RectF>() {
            @Override
            public int compare(RectF object1, RectF object2) {
                return compareTo(object1, object2, eps);
            }
        };
    }

    // is point equals
    public static boolean equals(float x1, float x2, float eps) {
        // Strict: a difference of exactly eps does not count as equal.
        return Math.abs(x1 - x2) < eps;
    }

    // is x1 larger than x2
    public static boolean larger(float x1, float x2, float eps) {
        return (x1 - x2) > eps;
    }

    // is x1 smaller than x2
    public static boolean smaller(float x1, float x2, float eps) {
        return (x1 - x2) < -eps;
    }

    // is rect's points equal
    public static boolean equals(RectF rect1, RectF rect2, float eps) {
        return Math.abs(rect1.left - rect2.left) < eps && Math.abs(rect1.top - rect2.top) < eps
                && Math.abs(rect1.right - rect2.right) < eps
                && Math.abs(rect1.bottom - rect2.bottom) < eps;
    }

    /**
     * Compares top, then bottom, then left within eps, returning -1 when rect1 is smaller and 1
     * whenever it is neither smaller nor equal at that level. When top, bottom and left all match,
     * the right-edge difference is truncated to int, so 0.7 gives 0.
     */
    public static int compareTo(RectF rect1, RectF rect2, float eps) {
        if (smaller(rect1.top, rect2.top, eps)) {
            return -1;
        } else if (Helper.equals(rect1.top, rect2.top, eps)) {
            if (smaller(rect1.bottom, rect2.bottom, eps)) {
                return -1;
            } else if (Helper.equals(rect1.bottom, rect2.bottom, eps)) {
                if (smaller(rect1.left, rect2.left, eps)) {
                    return -1;
                } else if (Helper.equals(rect1.left, rect2.left, eps)) {
                    return (int) (rect1.right - rect2.right);
                }
            }
        }
        return 1;
    }

    // transform pt
    public static void transform(Matrix matrix, PointF oldPt, PointF newPt) {
        // Goes through the shared tmpPoints buffer because Matrix.mapPoints works on float arrays;
        // oldPt is read fully before newPt is written, so both may be the same object.
        tmpPoints[0] = oldPt.x;
        tmpPoints[1] = oldPt.y;
        matrix.mapPoints(tmpPoints);
        newPt.x = tmpPoints[0];
        newPt.y = tmpPoints[1];
    }

    /**
     * Writes obj with Java serialization; any IOException becomes a RuntimeException. Closing the
     * ObjectOutputStream also closes outputStream, so the caller's stream can't be written
     * afterward.
     */
    public static void serialize(Serializable obj, OutputStream outputStream) {
        if (outputStream == null) {
            throw new IllegalArgumentException("The OutputStream must not be null");
        }
        ObjectOutputStream out = null;
        try {
            // stream closed in the finally
            out = new ObjectOutputStream(outputStream);
            out.writeObject(obj);

        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }

    /**
     * Serializes into memory; the buffer starts at bufferSize bytes and grows as needed.
     */
    public static byte[] serialize(Serializable obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(Helper.bufferSize);
        Helper.serialize(obj, baos);
        return baos.toByteArray();
    }

    /**
     * Reads one object; ClassNotFoundException and IOException both become RuntimeException, and
     * closing the wrapper also closes the caller's stream. Callers cast the result.
     */
    public static Object deserialize(InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("The InputStream must not be null");
        }
        ObjectInputStream in = null;
        try {
            // stream closed in the finally
            in = new ObjectInputStream(inputStream);
            return in.readObject();

        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }

    /**
     * Byte-array counterpart of serialize(Serializable); null input is rejected before any stream
     * is built.
     */
    public static Object deserialize(byte[] objectData) {
        if (objectData == null) {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(objectData);
        return Helper.deserialize(bais);
    }

    final static PointF  tmpPoint         = new PointF();
    final static float[] tmpMapPoints = new float[2];

    /**
     * Returns the sine (x) and cosine (y) of the signed angle at pt1 from pt1->pt2 to pt1->pt3:
     * the cross and dot products divided by the product of both lengths. Example: pt1 (0,0), pt2
     * (1,0), pt3 (0,1) give (1,0). The result is the shared tmpPoint; if pt2 or pt3 equals pt1
     * both parts are 0/0, so NaN.
     */
    public static PointF getAngleSincos(PointF pt1, PointF pt2, PointF pt3) {

        float x1 = pt1.x;
        float y1 = pt1.y;
        float x2 = pt2.x;
        float y2 = pt2.y;
        float x3 = pt3.x;
        float y3 = pt3.y;
        
        float x1_x2 = x2 - x1;
        float y1_y2 = y2 - y1;
        float x1_x3 = x3 - x1;
        float y1_y3 = y3 - y1;
        float fz = x1_x2 * x1_x2 + y1_y2 * y1_y2;
        float fm = x1_x3 * x1_x3 + y1_y3 * y1_y3;
        
        float xdx = (float) Math.sqrt(fz * fm);

        float cos = x1_x2 * x1_x3 + y1_y2 * y1_y3;
        float sin = x1_x2 * y1_y3 - x1_x3 * y1_y2;

        tmpPoint.x = sin / xdx;
        tmpPoint.y = cos / xdx;

        return tmpPoint;
    }
    
    /**
     * Maps (x,y) through m into p via the shared tmpMapPoints buffer.
     */
    public static void mapPoint(float x, float y, Matrix m, PointF p) {
        tmpMapPoints[0] = x;
        tmpMapPoints[1] = y;
        m.mapPoints(tmpMapPoints);
        p.set(tmpMapPoints[0], tmpMapPoints[1]);
    }
    
    /**
     * Copies rect into dist, then maps dist in place by m; a null m leaves dist as a plain copy,
     * and rect itself is never changed.
     */
    public static void mapRect(RectF rect, Matrix m, RectF dist) {
        if (dist != null) {
            dist.set(rect);
        }
        if (m != null) {
            m.mapRect(dist);
        }
    }

    public static RectF getComputedRectangle(float x0, float y0, float x1, float y1) {
        RectF result = new RectF(x0, y0, x1, y1);
        // sort swaps edges so left <= right and top <= bottom whatever corner order was passed.
        result.sort();
        return result;
    }

    /**
     * Builds the largest square with a corner at (x0,y0) extending toward (x1,y1), its side the
     * smaller of |x1-x0| and |y1-y0|; each branch handles one quadrant and places left and top to
     * keep that anchor. Example: (10,10) to (0,30) gives side 10, left 0, top 10, so (0,10,10,20).
     */
    public static RectF getComputedSquare(float x0, float y0, float x1, float y1) {
        float left = 0;
        float top = 0;
        float width = 0;
        float height = 0;

        boolean isXSmaller = x1 >= x0;
        boolean isYSmaller = y1 >= y0;

        if (isXSmaller && isYSmaller) {
            left = x0;
            top = y0;
            width = x1 - x0;
            height = y1 - y0;
            if (width < height) {
                height = width;
            } else {
                width = height;
            }
        } else if (!isXSmaller && isYSmaller) {
            left = x1;
            top = y0;
            width = x0 - x1;
            height = y1 - y0;
            if (width < height) {
                height = width;
                left = x1;
            } else {
                width = height;
                left = x0 - width;
            }
        } else if (isXSmaller && !isYSmaller) {
            left = x0;
            top = y1;
            width = x1 - x0;
            height = y0 - y1;
            if (width < height) {
                height = width;
                // Moves top up so the square's bottom edge stays at y0.
                top = y0 - height;
            } else {
                width = height;
            }
        } else {
            left = x1;
            top = y1;
            width = x0 - x1;
            height = y0 - y1;
            if (width < height) {
                height = width;
            } else {
                width = height;
            }
            // Both edges are measured back from (x0,y0), so that corner becomes the bottom-right
            // of the square.
            left = x0 - width;
            top = y0 - height;
        }
        RectF rf = new RectF(left, top, left + width, top + height);
        return rf;
    }
    
    /**
     * Parses serialized ink bytes into a new editable root node. Any exception is printed and
     * swallowed, so the root is returned even when parsing fails, possibly empty or partly filled;
     * the result is never null.
     */
    public static RootGraphicsNode loadToRootNode(byte[] data) {
    	InkInputStream ink = null;
    	RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
		try {
			HandInkBuilder builder = new HandInkBuilder();
			ink = new InkSerializeReadStream(data);
			builder.buildInkData(ink,root);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ink != null) {
				try {
					ink.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return root;
    }
    
    /**
     * Serializes the node tree through HandInkBuilder; after an IOException, which is printed, it
     * returns null.
     */
    public static byte[] getGraphicsNodeBytes(RootGraphicsNode data)
	{
		InkOutputStream ink = null;
		try {
			HandInkBuilder builder = new HandInkBuilder();
			ink = new InkSerializeWriteStream();
			builder.serialize(data, ink);
			// toByteArray runs before the finally block closes the stream, so the bytes are taken
			// first.
			return ((InkSerializeWriteStream) ink).toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ink != null) {
				try {
					ink.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
