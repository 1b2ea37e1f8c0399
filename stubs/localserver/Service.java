/*
 * Part of the cloud server replacement (see CloudServer): one area of the API, such as
 * "cloudpassport/passport", whose methods are the last part of EApi's API paths.
 */
package localserver;

abstract class Service {
    final CloudServer server;

    Service(CloudServer server) {
        this.server = server;
    }

    /**
     * Answers one call: a JSON envelope (CloudServer.ok), file content, or null when the area has
     * no such method. Errors are thrown as Fail with an ErrorCode code.
     */
    abstract Object handle(String method, Call call) throws Fail;
}
