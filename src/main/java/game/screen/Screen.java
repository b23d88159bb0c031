/*
 * Every screen implements these hooks for setup, per-tick input, drawing and cleanup.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏界面接口
 * 定义所有游戏界面需要实现的生命周期方法
 */
public interface Screen {
    void onEnter();
    void update();
    void paint(Graphics g);
    void onExit();
}
