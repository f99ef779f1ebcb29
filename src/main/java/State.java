/*
 * Holds token-to-state transitions; next falls back to this state for unmapped tokens, and
 * re-adding a token replaces it.
 */
import java.util.Hashtable;

public class State {
      
  private Hashtable table = new Hashtable();
  
  public void addTransition(Object token, State state) {
    table.put(token, state);
  }
  
  public State next(Object token) {
    State state = (State)table.get(token);
  
    if(state == null)
      return this;
    else
      return state;
  }
  
}
