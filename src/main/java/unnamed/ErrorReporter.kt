package unnamed

typealias ErrorReporter = dralalio.launcher.util.ErrorReporter
