/*
 * Four directions, with fixed groups for horizontal, vertical and all four in declaration order.
 */
package com.galbeto.threefan.view;

import java.util.Arrays;
import java.util.List;

public enum Direction {
    Left, Right, Top, Bottom;
    public static final List<Direction> HORIZONTAL = Arrays.asList(Left, Right);
    public static final List<Direction> VERTICAL = Arrays.asList(Top, Bottom);
    public static final List<Direction> FREEDOM = Arrays.asList(Direction.values());
}
