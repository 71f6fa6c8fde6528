/*
 * Links a journal entry to a template, with a display position used when ordering templates.
 */
package app.journal;

public final class JournalTemplate {
    public Long journalId;
    public Integer displayOrder;
    public Long templateId;

    @Override
    public String toString() {
        return "JournalTemplate{journalId=" + this.journalId + ", templateId=" + this.templateId + ", templateDisplayOrder=" + this.displayOrder + '}';
    }

    /**
     * Copies all three boxed fields, any of which may be null.
     */
    public JournalTemplate(JournalTemplate journalTemplate) {
        this.journalId = journalTemplate.journalId;
        this.templateId = journalTemplate.templateId;
        this.displayOrder = journalTemplate.displayOrder;
    }

    public JournalTemplate() {
    }
}
