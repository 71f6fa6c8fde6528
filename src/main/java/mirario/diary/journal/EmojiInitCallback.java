package mirario.diary.journal;

import a1.a_2;

/**
 * Added in DiaryApplication.onCreate. Both overrides are empty, so neither outcome triggers
 * anything.
 */
public final class EmojiInitCallback extends a_2.e {
    public EmojiInitCallback() {
    }

    @Override
    public final void a() {

    }

    @Override
    public final void b() {
    }
}
