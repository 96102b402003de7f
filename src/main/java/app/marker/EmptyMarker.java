package app.marker;

/**
 * 空实现的标记类
 */
public class EmptyMarker {
}
