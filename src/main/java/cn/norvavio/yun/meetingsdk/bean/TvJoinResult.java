package cn.norvavio.yun.meetingsdk.bean;

/**
 * The "data" of a tv_join web message: the result of joining a meeting on a TV.
 */
public class TvJoinResult {
}
