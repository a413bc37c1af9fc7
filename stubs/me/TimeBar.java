// Stand-in for the GL renderer's landscape time bar: geometry only.
package me;

import rs.lib.mp.pixi.Container;

public class TimeBar extends Container {
}
