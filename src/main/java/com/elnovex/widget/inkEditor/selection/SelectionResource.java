/*
 * Builds the drawable lookup table and the sets of handles shown around selected graphics.
 * getIndex packs a style and a position into a single map key, and getOriginalShapes fills that
 * table once with up and down drawables for the four corners. Two builders serve a single element.
 * Their handles share one DefaultActionPainter and take their points from it after it is set up
 * with the element's bounds, its transform and the canvas view matrix. The third builder serves a
 * group of elements and places plain SVG handles straight at the corners of the given bounds.
 */
package com.elnovex.widget.inkEditor.selection;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.resource.Res;

import java.util.HashMap;
import java.util.HashSet;

public class SelectionResource {
    /**
     * Style goes above bit 8 and position sits in the low bits. Example: SELECTION_DOWN_STYLE (8)
     * with NORTH_WEST (7) gives 8<<8|7 = 2055, while SELECTION_UP_STYLE (7) gives 1799. Positions
     * 0 to 9 fit below bit 8, so keys never collide.
     */
    private static final int STYLE_SHIFT = 8;//按钮状态的移位
    private HashMap<Integer,Drawable> shapes;
    
    /**
     * 求selection资源图片的id
     * @param styleId
     * @param positionId
     * @return
     */
    int getIndex(int styleId, int positionId) {
        // AROUND ignores the style, so every style maps to key 9.
        return ((positionId==SelectionItem.AROUND) ? (positionId) : ((styleId<<STYLE_SHIFT)|positionId));
    }

    /**
     * 获取Drawable对象
     * @param resourceId
     * @param id
     * @param shapeIndex
     * @return
     */
    Drawable getShape(Resources resourceId, int id, int shapeIndex) {
        Drawable d = resourceId.getDrawable(id);
        return d;
    }
    
    /**
     * 获取selection资源值Map
     * @param context
     * @return
     */
    HashMap<Integer,Drawable> getOriginalShapes(Context context) {
        // Filled only on the first call and then reused. Only the up and down styles of the four
        // corners are present, so any other style or position combination returns null from get.
        if (shapes==null) {
            shapes = new HashMap<Integer,Drawable>();
            /** 
             * Encode method: getIndex(mStyle, mPosition)
             */
            shapes.put(getIndex(SelectionItem.SELECTION_UP_STYLE, SelectionItem.NORTH_WEST), Res.northwest_up);
            shapes.put(getIndex(SelectionItem.SELECTION_DOWN_STYLE, SelectionItem.NORTH_WEST), Res.northwest_down);
            shapes.put(getIndex(SelectionItem.SELECTION_UP_STYLE, SelectionItem.SOUTH_EAST), Res.southeast_up);
            shapes.put(getIndex(SelectionItem.SELECTION_DOWN_STYLE, SelectionItem.SOUTH_EAST), Res.southeast_down);
            shapes.put(getIndex(SelectionItem.SELECTION_UP_STYLE, SelectionItem.SOUTH_WEST), Res.southwest_up);
            shapes.put(getIndex(SelectionItem.SELECTION_DOWN_STYLE, SelectionItem.SOUTH_WEST), Res.southwest_down);
            shapes.put(getIndex(SelectionItem.SELECTION_DOWN_STYLE, SelectionItem.NORTH_EAST), Res.northeast_down);
            shapes.put(getIndex(SelectionItem.SELECTION_UP_STYLE, SelectionItem.NORTH_EAST), Res.northeast_up);
        }
        return shapes;
    }
    
    /**
     * 获取textbox对应的SelectionItems
     * @param canvas
     * @param element
     * @param bounds
     * @return
     */
    public HashSet<SelectionItem> getTextBoxSelectionItems(InkCanvas canvas, GraphicsNode element, RectF bounds) {
        HashSet<SelectionItem> items = new HashSet<SelectionItem>();
        // The text-box builder passes 8 as the third argument to painter.init, where the general
        // element builder passes 5.
        int boundDelta = 8;
        // All handles share this painter, so they take their points from the same bounds, element
        // transform and view matrix.
        DefaultActionPainter painter=new DefaultActionPainter(element);
        painter.init(element.getPrimitiveBounds(), element.getTransform(), boundDelta);
        painter.setViewTransform(canvas.mViewMatrix);
        DynamicSVGSelectionItem northwest_point=new DynamicSVGSelectionItem(canvas, SelectionItem.NORTH_WEST, SelectionItem.SELECTION_UP_STYLE, painter);
        DynamicSVGSelectionItem southeast_point=new DynamicSVGSelectionItem(canvas, SelectionItem.SOUTH_EAST, SelectionItem.SELECTION_UP_STYLE, painter);
        DynamicSVGSelectionItem northeast_point=new DynamicSVGSelectionItem(canvas, SelectionItem.NORTH_EAST, SelectionItem.SELECTION_UP_STYLE, painter);
        // One PointF is refilled by each painter getter before the matching init call, so each
        // handle must be initialised before the next getter overwrites the point.
        PointF point=new PointF();
        painter.getLeftTopPoint(point);
        northwest_point.init(point);
        items.add(northwest_point);
        painter.getRightBottomPoint(point);
        southeast_point.init(point);
        items.add(southeast_point);
        painter.getRightTopPoint(point);
        northeast_point.init(point);
        items.add(northeast_point);
        // The AROUND item gets no init call, and text boxes get no south-west handle: the set
        // holds three corners plus the outline.
        DynamicSVGSelectionItem item = new DynamicSVGSelectionItem(canvas, SelectionItem.AROUND, SelectionItem.NONE_STYLE, painter);
        items.add(item);
        return items;
    }
    
    /**
     * 获取element标记为选择状态后对应的SelectionItems
     * @param canvas
     * @param element
     * @param bounds
     * @return
     */
    public HashSet<SelectionItem> getSelectionItems(InkCanvas canvas, GraphicsNode element, RectF bounds) {
        // Returned as a HashSet, so callers get the items in no particular order. The set holds
        // four corner handles plus one AROUND item.
        HashSet<SelectionItem> items = new HashSet<SelectionItem>();
        int boundDelta = 5;
        DefaultActionPainter painter=new DefaultActionPainter(element);
        painter.init(element.getPrimitiveBounds(), element.getTransform(), boundDelta);
        painter.setViewTransform(canvas.mViewMatrix);
        DynamicSVGSelectionItem northwest_point=new DynamicSVGSelectionItem(canvas, SelectionItem.NORTH_WEST, SelectionItem.SELECTION_UP_STYLE, painter);
        DynamicSVGSelectionItem southeast_point=new DynamicSVGSelectionItem(canvas, SelectionItem.SOUTH_EAST, SelectionItem.SELECTION_UP_STYLE, painter);
        DynamicSVGSelectionItem southwest_point=new DynamicSVGSelectionItem(canvas, SelectionItem.SOUTH_WEST, SelectionItem.SELECTION_UP_STYLE, painter);
        DynamicSVGSelectionItem northeast_point=new DynamicSVGSelectionItem(canvas, SelectionItem.NORTH_EAST, SelectionItem.SELECTION_UP_STYLE, painter);
        PointF point=new PointF();
        painter.getLeftTopPoint(point);
        northwest_point.init(point);
        items.add(northwest_point);
        painter.getRightBottomPoint(point);
        southeast_point.init(point);
        items.add(southeast_point);
        painter.getLeftBottomPoint(point);
        southwest_point.init(point);
        items.add(southwest_point);
        painter.getRightTopPoint(point);
        northeast_point.init(point);
        items.add(northeast_point);
        DynamicSVGSelectionItem item = new DynamicSVGSelectionItem(canvas, SelectionItem.AROUND, SelectionItem.NONE_STYLE, painter);
        items.add(item);
        return items;
   }

    
    /**
     * These handles need no painter. Each corner takes its coordinates straight from bounds. For
     * example, bounds (10, 20, 110, 70) put north-west at (10, 20), south-east at (110, 70),
     * south-west at (10, 70) and north-east at (110, 20).
     */
    public HashSet<SelectionItem> getSelectionItems(
            InkCanvas svgCanvas, HashSet<GraphicsNode> elements, RectF bounds) {
        HashSet<SelectionItem> items = new HashSet<SelectionItem>();
        
        SVGSelectionItem northwest_point=new SVGSelectionItem(svgCanvas, SelectionItem.NORTH_WEST, SelectionItem.SELECTION_UP_STYLE);
        SVGSelectionItem southeast_point=new SVGSelectionItem(svgCanvas, SelectionItem.SOUTH_EAST, SelectionItem.SELECTION_UP_STYLE);
        SVGSelectionItem southwest_point=new SVGSelectionItem(svgCanvas, SelectionItem.SOUTH_WEST, SelectionItem.SELECTION_UP_STYLE);
        SVGSelectionItem northeast_point=new SVGSelectionItem(svgCanvas, SelectionItem.NORTH_EAST, SelectionItem.SELECTION_UP_STYLE);
        
        northwest_point.init(elements, bounds.left, bounds.top);
        items.add(northwest_point);
        southeast_point.init(elements, bounds.right, bounds.bottom);
        items.add(southeast_point);
        southwest_point.init(elements, bounds.left, bounds.bottom);
        items.add(southwest_point);
        northeast_point.init(elements, bounds.right, bounds.top);
        items.add(northeast_point);
        SVGSelectionItem item = new SVGSelectionItem(svgCanvas, SelectionItem.AROUND, SelectionItem.NONE_STYLE);
        // The AROUND item receives the whole rectangle rather than a point.
        item.setBounds(bounds);
        items.add(item);
        return items;
    }

}
