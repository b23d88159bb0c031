/*
 * Shows paged help text inside a fixed viewport. onEnter wraps the text once and works out the
 * page size, keeping both in static fields. update moves scrollOffset one page at a time with key
 * codes 4 and 8. paint draws only the current page, clipped to the viewport, with "<<" and ">>"
 * markers when more text lies before or after it. Key code 8192 returns to state 7 if that was
 * prevState, otherwise to state 2.
 */
package game.screen;

import game.GameState;
import game.CollisionChecker;
import game.input.KeyInput;
import game.ui.Theme;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 帮助界面
 */
public final class HelpScreen implements Screen {
    private Image backgroundImage;
    /**
     * Holds x, y, width and height, in that order. It is built once and reused across entries.
     */
    private static short[] viewportRect = null;
    private static String[] helpLines = null;
    /**
     * This is the index of the first visible line. It starts at 0 and changes only by
     * linesPerPage, so it stays a multiple of the page size; it is not reset in onExit.
     */
    private static byte scrollOffset = 0;
    private static short linesPerPage = 0;

    public void update() {
        if (KeyInput.isJustPressed(8192)) {
            if (GameState.prevState == 7) {
                GameState.setState(7);
            } else {
                GameState.prevState = GameState.state;
                GameState.state = 2;
                GameState.setState(2);
            }
        } else if (KeyInput.isJustPressed(4)) {
            // A page is stepped back only when past the first page, so the offset cannot drop
            // below 0.
            if (scrollOffset > 0) {
                scrollOffset = (byte) (scrollOffset - linesPerPage);
            }
        } else if (KeyInput.isJustPressed(8)) {
            // The offset advances one page, and the check below undoes a step that lands at or
            // past the end. With 30 lines and 9 per page it goes 0, 9, 18, 27, then 36 falls back
            // to 27.
            if (scrollOffset < helpLines.length) {
                scrollOffset = (byte) (scrollOffset + linesPerPage);
            }
            if (scrollOffset >= helpLines.length) {
                scrollOffset = (byte) (scrollOffset - linesPerPage);
            }
        }
    }

    public void onExit() {
        backgroundImage = null;
        // Clearing helpLines makes the next onEnter rebuild the lines and linesPerPage.
        helpLines = null;
    }

    public void onEnter() {
        backgroundImage = CollisionChecker.loadImage("bg");
        if (viewportRect == null) {
            viewportRect = new short[]{20, 50, 220, 230};
        }
        if (helpLines == null) {
            String helpText = "游戏介绍："
                + "|“速度”，一个漫画中的人物，但“速度”是灵活的，“速度”是聪明的，“速度”是一名战士，没有什么什么地方可以阻碍他的前进。"
                + "来吧，进入“速度”的涂鸦世界，体验一下速度与激情吧！"
                + "||菜单操作:|左软键（5键或中间键）：确定|右软键：返回|方向键（2、8键）：移动选项"
                + "||游戏操作:|方向键左右（4、6键）控制主角移动;|中间键(5键)攻击|方向键上（2键）上跳"
                + "|游戏中左软键调出系统菜单"
                + "|游戏中人物可以挥舞手中的利剑将怪物砍死，也可以利用跳跃将怪物踩死,但有些大型怪物是不能被踩踏的"
                + "||道具说明:|鞋子：加速|盾牌：无敌，免受伤害|墨水：变身，小怪碰之即死，并有加速功能"
                + "|任务目标："
                + "|玩家只要控制游戏人物在最短时间内达到终点即可，但是当游戏人物血量到0时，任务失败，游戏结束";
            // The text wraps to the viewport width, which is 220 pixels.
            helpLines = CollisionChecker.wrapText(helpText, Theme.smallFont, viewportRect[2]);
            // Each row takes smallFontHeight + 2 pixels, and one row is held back. With a 12-pixel
            // font, 230 / 14 = 16, minus 1 gives 15 lines.
            linesPerPage = (short) (viewportRect[3] / (Theme.smallFontHeight + 2) - 1);
        }
    }

    public void paint(Graphics g) {
        g.drawImage(backgroundImage, 120, 
                160, 
                Graphics.HCENTER | Graphics.VCENTER);
        GameState.font.drawText(g, "帮助", 
                120, 20, 
                Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte) 0);
        GameState.drawSoftKeys(g);
        // The clip keeps lines inside the viewport; it is reset to the full 240x320 area before
        // the page markers are drawn.
        g.setClip(viewportRect[0], viewportRect[1], viewportRect[2], viewportRect[3]);
        for (int i = 0; i < linesPerPage && i + scrollOffset < helpLines.length; i++) {
            CollisionChecker.drawText(g, helpLines[i + scrollOffset], 
                    viewportRect[0] + viewportRect[2] / 2, 
                    viewportRect[1] + (Theme.smallFontHeight + 2) * i,
                    Graphics.HCENTER | Graphics.TOP, 0);
        }
        g.setClip(0, 0, 240, 320);
        if (scrollOffset > 0) {
            CollisionChecker.drawText(g, "<<", 85, 290, 
                    Graphics.HCENTER | Graphics.TOP, 0);
        }
        // ">>" appears only while lines remain after the current page.
        if (scrollOffset + linesPerPage < helpLines.length) {
            CollisionChecker.drawText(g, ">>", 155, 290, 
                    Graphics.HCENTER | Graphics.TOP, 0);
        }
    }
}
