package model;

import java.util.ArrayList;

/**
 * The downloaded route of a line: its points in drawing order.
 */
public class Trazado {
    public final ArrayList<Coordinate> points = new ArrayList<>();
}
