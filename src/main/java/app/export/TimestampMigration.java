package app.export;

/*
 * Sets the updated time of all templates, journal entries and template infos to now
 */
public final class TimestampMigration extends p1.x_2.b_2 {

    @Override
    public final void b(t1.b_2 database) {
        // The timestamp is read once and shared by all three updates, so every row in the three
        // tables ends up with the same value.
        String[] params = new String[]{ff.j_2.L().toString()};
        ((u1.a_2) database).e0("update template set updated = ?", params);
        ((u1.a_2) database).e0("update journalentry set updated = ?", params);
        ((u1.a_2) database).e0("update TemplateInfo set updated = ?", params);
    }
}
