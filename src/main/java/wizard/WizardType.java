package wizard;

/** Kinds of wizard. */
public enum WizardType {
    /**
     * MIGRATION is the only kind, so every wizard is of this type.
     */
    MIGRATION
}
