/*
 * Checks PutNickNamePresenter.checkNickNameLegal, which returns null for an accepted nickname and
 * otherwise the tip string for the rule the name breaks.
 */
package cn.norvavio.yun.meetingsdk.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The nickname rules the user list checks a new name against. */
public class PutNickNamePresenterTest {

    @Test
    public void emptyTooLongIllegalAndEmojiNamesGetTheirTip() {
        assertNull(PutNickNamePresenter.checkNickNameLegal("Alice 王"));
        assertEquals("昵称不能为空", PutNickNamePresenter.checkNickNameLegal(""));
        // Thirty-one characters gets the length tip while exactly thirty passes on the next check,
        // so the limit of 30 is inclusive.
        assertEquals("昵称字数已达到最大限制(30个字)", PutNickNamePresenter.checkNickNameLegal("a".repeat(31)));
        assertNull(PutNickNamePresenter.checkNickNameLegal("a".repeat(30)));
        assertEquals("昵称中不能包含非法字符或特殊符号", PutNickNamePresenter.checkNickNameLegal("a#b"));
        assertEquals("昵称中不能包含非法字符或特殊符号", PutNickNamePresenter.checkNickNameLegal("\u2600"));
    }
}
