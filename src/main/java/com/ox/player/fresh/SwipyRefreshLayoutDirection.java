/*
 * Which edges a pull may refresh from: top only, bottom only, or both.
 */
package com.ox.player.fresh;

public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
