package controller;

/** The window that guides are shown in. */
public interface GuideWin {
}
