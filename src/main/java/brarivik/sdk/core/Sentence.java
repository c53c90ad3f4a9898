package brarivik.sdk.core;

/**
 * 句子
 */
public class Sentence extends Item {

}
