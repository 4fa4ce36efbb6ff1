package app.base;

/**
 * 空标记类
 */
public class EmptyMarker {}
