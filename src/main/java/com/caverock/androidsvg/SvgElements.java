package com.caverock.androidsvg;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an SVG document's elements: AndroidSVG keeps its element classes and the lookup by id
 * package-private, so they are reached from the library's own package. Elements are handed out as
 * Object.
 */
public final class SvgElements {
    private SvgElements() {
    }

    /**
     * The element with the given id, or null.
     */
    public static Object byId(SVG document, String id) {
        return document.getElementById(id);
    }

    /**
     * The children of a container element; none for any other element.
     */
    public static List<Object> children(Object element) {
        return element instanceof SVG.SvgContainer
                ? new ArrayList<Object>(((SVG.SvgContainer) element).getChildren()) : new ArrayList<Object>();
    }

    /**
     * The string of a text element that holds one piece of text, else null.
     */
    public static String text(Object element) {
        if (element instanceof SVG.Text && ((SVG.Text) element).getChildren().size() == 1
                && ((SVG.Text) element).getChildren().get(0) instanceof SVG.TextSequence) {
            return ((SVG.TextSequence) ((SVG.Text) element).getChildren().get(0)).text;
        }
        return null;
    }

    /**
     * The first x and y of a text element, else null.
     */
    public static PointF position(Object element) {
        if (element instanceof SVG.Text && ((SVG.Text) element).x != null && ((SVG.Text) element).y != null
                && !((SVG.Text) element).x.isEmpty() && !((SVG.Text) element).y.isEmpty()) {
            return new PointF(((SVG.Text) element).x.get(0).floatValue(), ((SVG.Text) element).y.get(0).floatValue());
        }
        return null;
    }
}
