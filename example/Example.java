/*
 * Shows the library in use from start to end. It logs records whose parameters are built by the
 * format helpers, then reads them back through LogBufferControl. It then exports an RmiLogControl
 * and an RmiLogViewer, each in its own registry, and looks them up again over loopback as a remote
 * client would. Through those stubs it raises a logger and the handler to FINE, saves a loggers
 * list and reads the buffered records. The finally block unexports both objects and both
 * registries, so no exported object keeps the RMI runtime running after main returns.
 */
import static su.caltetia.logging.helpers.LogFormatHelpers.decimal;
import static su.caltetia.logging.helpers.LogFormatHelpers.format;
import static su.caltetia.logging.helpers.LogFormatHelpers.hex;
import static su.caltetia.logging.helpers.LogFormatHelpers.hexdump;
import static su.caltetia.logging.helpers.LogMessage.lfmt;

import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;

import su.caltetia.logging.CollectionContentPrinter;
import su.caltetia.logging.Level;
import su.caltetia.logging.LoggerManager;
import su.caltetia.logging.logbuffer.LogBufferControl;
import su.caltetia.logging.rmi.RmiLogControl;
import su.caltetia.logging.rmi.RmiLogControlImpl;
import su.caltetia.logging.rmi.RmiLogViewer;
import su.caltetia.logging.rmi.RmiLogViewerImpl;

/**
 * The host's part of using the library: logs through LoggerManager with the helpers, reads the
 * in-memory buffer, and serves RmiLogControl and RmiLogViewer over RMI on this machine.
 * Run it with -Djava.util.logging.config.file=example/logging.properties (see example/run).
 */
public class Example {
    /**
     * As LoggingTest checks, the no-argument constructor names the logger after the class that
     * creates it, so this logger is named Example.
     */
    private static final LoggerManager log = new LoggerManager();

    public static void main(final String[] args) throws Exception {
        byte[] data = "Hello, logging!".getBytes(StandardCharsets.UTF_8);
        // The helpers keep the width of their argument's type: hex(255) takes an int and gives
        // 000000FF, and decimal((byte) -1) gives -1. Each result fills the {n} placeholder at the
        // same position.
        log.info("hex {0}, decimal {1}, format {2}", hex(255), decimal((byte) -1), format("%.3f", Math.PI));
        // The text is 15 UTF-8 bytes, so 8 bytes per line gives a line of 8 bytes followed by a
        // line of 7.
        log.info("hexdump:\n{0}", hexdump(data, 8));
        // lfmt takes a String.format pattern. If an argument does not fit the pattern, it prints
        // an error text in place of the message and throws nothing, as HelpersTest shows.
        log.info("{0}", lfmt("lfmt: %s has %d bytes", "data", data.length));
        // With false, the collection prints on one line as its runtime class name followed by the
        // elements: java.util.Arrays$ArrayList [a, b, null].
        log.info("collection: {0}", new CollectionContentPrinter<>(Arrays.asList("a", "b", null), false));
        // The throwable comes before the message and is attached to the record, so handlers can
        // print its stack trace.
        log.warning(new IllegalStateException("example"), "a record with a throwable");
        // FATAL_ERROR ranks above SEVERE, so a logger set to SEVERE still passes this record.
        log.log(Level.FATAL_ERROR, "a FATAL ERROR record");
        // The RMI control raises this logger to FINE below.
        LoggerManager orders = new LoggerManager("example.orders");
        orders.info("order {0} accepted", 42);

        // Only records that reached the buffer handler are counted, so the count depends on the
        // handlers and levels in the configuration file.
        LogBufferControl buffer = new LogBufferControl("example/loggers_list.properties");
        System.out.println("LogBufferControl: " + buffer.getLogRecordCount() + " records");
        // The arguments are an offset and a count, so 0 with the full count returns the whole
        // buffer.
        for (String record : buffer.getLogRecords(0, buffer.getLogRecordCount())) {
            System.out.print(record);
        }

        // Serve the control and the viewer, each on its interface's PORT and RMI_BIND_NAME.
        System.setProperty("java.rmi.server.hostname", "localhost");
        RmiLogControlImpl control = new RmiLogControlImpl(RmiLogControl.PORT);
        RmiLogViewerImpl viewer = new RmiLogViewerImpl(RmiLogViewer.PORT);
        // Each interface gets its own registry, created on that interface's PORT.
        Registry controlRegistry = LocateRegistry.createRegistry(RmiLogControl.PORT);
        Registry viewerRegistry = LocateRegistry.createRegistry(RmiLogViewer.PORT);
        try {
            // rebind replaces any object already bound under the name.
            controlRegistry.rebind(RmiLogControl.RMI_BIND_NAME, control);
            viewerRegistry.rebind(RmiLogViewer.RMI_BIND_NAME, viewer);

            // What a remote client does.
            RmiLogControl remoteControl = (RmiLogControl) LocateRegistry.getRegistry("localhost", RmiLogControl.PORT)
                    .lookup(RmiLogControl.RMI_BIND_NAME);
            // Calls through this stub go through RMI even though the object lives in this JVM.
            RmiLogViewer remoteViewer = (RmiLogViewer) LocateRegistry.getRegistry("localhost", RmiLogViewer.PORT)
                    .lookup(RmiLogViewer.RMI_BIND_NAME);
            // Both levels must be lowered. The logger level decides whether a FINE record is
            // created, and the handler level decides whether the buffer keeps it.
            remoteControl.setLevel("example.orders", Level.FINE);
            remoteControl.setHandlerLevel(Level.FINE);
            orders.fine("order {0}: FINE records now reach the RMI buffer", 42);
            remoteControl.saveLoggersList(new ArrayList<>(Arrays.asList("example.orders", Example.class.getName())));
            System.out.println("loggers list in " + remoteControl.getLoggerPath() + ": " + remoteControl.loadLoggersList());

            // The count is read once and then used as the length, so records logged between the
            // two calls are not fetched.
            int count = remoteViewer.getLogRecordCount();
            System.out.println("RmiLogViewer: " + count + " records");
            for (String record : remoteViewer.getLogRecords(0, count)) {
                System.out.print(record);
            }
        } finally {
            // Passing true unexports the object even if calls are still running.
            UnicastRemoteObject.unexportObject(control, true);
            UnicastRemoteObject.unexportObject(viewer, true);
            UnicastRemoteObject.unexportObject(controlRegistry, true);
            UnicastRemoteObject.unexportObject(viewerRegistry, true);
        }
    }
}
