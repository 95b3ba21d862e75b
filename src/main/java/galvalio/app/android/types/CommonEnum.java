/*
 * Groups shared enums; GoMode has two constants and carries no string value.
 */
package galvalio.app.android.types;

/**
 * 常见的枚举类
 */
public class CommonEnum {
	/**
	 * 运动模式
	 */
	public static enum GoMode {
		PROPEL, EXERCISE,
	}

}
