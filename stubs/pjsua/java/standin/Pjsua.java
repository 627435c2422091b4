package standin;

/**
 * The class that the native stand-in (bridge.c) forwards every pjsua function to: it inherits
 * one static method per function from {@link Base}, {@link Sip}, {@link Audio} and {@link Video}.
 */
public final class Pjsua extends Video {

	private Pjsua() {
	}
}
