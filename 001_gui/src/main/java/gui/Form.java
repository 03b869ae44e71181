package gui;

/**
 * This is a interface for all forms.
 */
public interface Form
{
    /** Structural view will be created here */
    void createForm();
}
