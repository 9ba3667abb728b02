/*
 * Stand-in for the SwipeBack library's Position (com.hannesdorfmann:swipeback), which no registry
 * serves: the edge the swipe-back gesture starts from. Only the value the app uses.
 */
package com.hannesdorfmann.swipeback;

public enum Position {
    LEFT
}
