/*
 * Drives two states joined by a go token and a back token, with a listener that logs each action
 * and cancel into a buffer. JUnit builds fresh fields for each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StateMachineTest {

	private final State a = new State();
	private final State b = new State();
	private final Object go = new Object();
	private final Object back = new Object();
	private final StringBuffer told = new StringBuffer();
	private final StateMachine machine = new StateMachine();

	public StateMachineTest() {
		a.addTransition(go, b);
		b.addTransition(back, a);
		// The listener is set before setState(a), so the log already starts with " action a" when
		// a test begins.
		machine.setListener(new SelectionListener() {
			public void onAction(State who) { told.append(" action " + name(who)); }
			public void onCancel(State who) { told.append(" cancel " + name(who)); }
		});
		machine.setState(a);
	}

	private String name(State s) {
		return s == a ? "a" : "b";
	}

	@Test
	public void aStateFollowsItsTransitionsAndStaysOnAnUnknownToken() {
		assertSame(b, a.next(go));
		assertSame(a, a.next(back));
	}

	@Test
	public void theListenerHearsOfChangesOnly() {
		machine.transition(back);
		assertEquals(" action a", told.toString());
		machine.transition(go);
		assertSame(b, machine.getState());
		assertEquals(" action a cancel a action b", told.toString());
	}

	@Test
	public void aScheduledEventFiresOnceItsTimeIsPastAndALaterOneReplacesIt() {
		machine.schedule(50, go);
		machine.advance(50);
		assertSame(a, machine.getState());
		machine.advance(1);
		assertSame(b, machine.getState());

		// The call at 100 replaces the one at 10, so advancing 50 changes nothing. After
		// setState(b) the state is still b, even once 150 have passed since the call.
		machine.schedule(10, back);
		machine.schedule(100, back);
		machine.advance(50);
		assertSame(b, machine.getState());
		machine.setState(b);
		machine.advance(100);
		assertSame(b, machine.getState());
	}
}
