package mirario.diary.journal;

import t3.a_2;

/**
 * Declares no members; all behavior comes from the superclass.
 */
public final class MyAppGlideModule extends a_2 {

}
