/**
 * Keeps the current State and advances it. transition asks the state for its successor and, only
 * when it differs, reports onCancel for the old and onAction for the new. setState replaces the
 * state directly, clears any scheduled action and reports onAction. schedule stores one pending
 * action, replacing any earlier one; advance adds time and fires it once the total exceeds the
 * delay. setState must come before transition, which calls next on the current state.
 */
public class StateMachine
{
    // Read by other threads, such as DogsOfDoom.showMessage waiting for a key release.
    private volatile State state = null;
    private long    timeout = 0;
    private long    elapsed = 0;
    private Object  pending = null;
    private SelectionListener listener = null;

    public void setListener (SelectionListener l) { listener = l; }

    public void setState (State state)
    {
        timeout = 0;
        elapsed = 0;
        pending = null;

        this.state = state;
        if (listener != null) {
            listener.onAction (this.state);
        }
    }

    public void advance (long elapsed)
    {
        if (pending != null) {
            this.elapsed += elapsed;
            if (this.elapsed > timeout) {
                transition (pending);
                pending = null;
            }
        }
    }

    public void schedule (long ms, Object action)
    {
        elapsed = 0;
        timeout = ms;
        pending = action;
    }

    public void transition (Object action)
    {
        State previous = state;

        state = state.next (action);
        if (previous != state && listener != null) {
            listener.onCancel (previous);
            listener.onAction (state);
        }
    }

    public State getState ()
    {
        return state;
    }
}
