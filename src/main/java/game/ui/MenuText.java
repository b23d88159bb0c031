/*
 * Chinese labels for the main and pause menus, plus sixteen chapter names made of four names
 * repeated four times each.
 */
package game.ui;

public final class MenuText {
	
	public static final String[] mainMenuItems = {
		"开始游戏",
		"排行榜",
		"帮助",
		"设置",
		"关于",
		"退出"
	};

	public static final String[] chapterNames =	{
		"涂鸦世界",
	 	"涂鸦世界",
		"涂鸦世界",
		"涂鸦世界",
		"野外冒险",
		"野外冒险",
		"野外冒险",
		"野外冒险",
		"城市猎人",
		"城市猎人",
		"城市猎人",
		"城市猎人",
		"胜利大逃亡",
		"胜利大逃亡",
		"胜利大逃亡",
		"胜利大逃亡"
	};

	public static final String[] pauseMenuItems = {
			"继续游戏",
			"帮助",
			"设置",
			"返回主菜单"
		};
}
