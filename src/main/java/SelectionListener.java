/**
 * Callback pair through which a State reports confirmation or cancellation.
 */
public interface SelectionListener {
    void onAction(State who);
    void onCancel(State who);
}
