package query;

/**
 * A request to a service, named by its token. A token that extends another one, such as
 * "books/1" after "books/", asks for a part of what the shorter one asks for.
 */
public final class ServiceRequest {
    public final String token;

    public ServiceRequest(String token) {
        this.token = token;
    }

    /**
     * Returns the part of the handle's token past the request's.
     *
     * @throws IllegalArgumentException when the handle does not ask for the request or a part of it
     */
    public static String resolve(ServiceRequest request, ServiceRequest handle) {
        if (!handle.token.startsWith(request.token)) {
            throw new IllegalArgumentException(handle.token + " is not within " + request.token);
        }
        return handle.token.substring(request.token.length());
    }

    /**
     * True for the request of everything, the root.
     */
    public boolean isEmpty() {
        return token.isEmpty();
    }

    /**
     * The request for the child path below this one, joined with '/'.
     */
    public ServiceRequest attach(ServiceRequest child) {
        return new ServiceRequest(isEmpty() ? child.token : token + "/" + child.token);
    }
}
