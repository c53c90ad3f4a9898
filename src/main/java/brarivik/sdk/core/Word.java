package brarivik.sdk.core;

/**
 * 单词
 *
 */
public class Word extends Item {
}
