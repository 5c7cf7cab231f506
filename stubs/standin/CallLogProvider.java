// Stand-in for the system call log provider (CallLog.Calls, content://call_log/calls), which Robolectric lacks.
// An in-memory SQLite table with the CallLog.Calls columns the app reads and writes (_id, number, date, type,
// name); tests and the start register it with Robolectric.setupContentProvider(CallLogProvider.class, "call_log").
package standin;

public class CallLogProvider extends TableProvider {

    public CallLogProvider() {
        super("calls", "number TEXT, date INTEGER, duration INTEGER DEFAULT 0, type INTEGER, name TEXT");
    }
}
