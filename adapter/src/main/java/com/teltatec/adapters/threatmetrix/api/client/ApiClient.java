package com.teltatec.adapters.threatmetrix.api.client;

import com.teltatec.adapters.threatmetrix.Error;
import com.teltatec.adapters.threatmetrix.exception.ApiException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.shaded.threatmetrix.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.shaded.threatmetrix.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.shaded.threatmetrix.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.shaded.threatmetrix.apache.hc.core5.http.HttpEntity;
import org.shaded.threatmetrix.apache.hc.core5.http.HttpStatus;
import org.shaded.threatmetrix.apache.hc.core5.http.ParseException;
import org.shaded.threatmetrix.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * Base for the API clients. It sends a request through the shared HTTP client and turns connection
 * failures, non-200 replies and unreadable bodies into an ApiException that carries an error code.
 */
abstract class ApiClient
{
    private CloseableHttpClient closeableHttpClient;

    ApiClient(CloseableHttpClient closeableHttpClient) {
        this.closeableHttpClient = closeableHttpClient;
    }

    /**
     * Attempts to execute an HTTP request using {@link CloseableHttpClient#execute(HttpUriRequest)}.
     *
     * @param httpUriRequest {@link HttpUriRequest}
     * @return A {@link CloseableHttpResponse} obtained by prior execution.
     * @throws ApiException Thrown if any error occurs.
     */
    CloseableHttpResponse tryExecute(HttpUriRequest httpUriRequest) throws ApiException {
        CloseableHttpResponse closeableHttpResponse;
        try {
            // Only IOException is converted here. A response is returned whatever its status, and
            // retrieveResponseBody checks the status.
            closeableHttpResponse = closeableHttpClient.execute(httpUriRequest);
        } catch (IOException e) {
            ApiException apiException = new ApiException(Error.CANT_CONNECT_TO_API.getLoggerMessage(), e);
            apiException.setErrorCode(Error.CANT_CONNECT_TO_API.getLoggerCode());
            throw apiException;
        }
        return closeableHttpResponse;
    }

    /**
     * Attempts to read the response into a String.
     * Will return a String if the status code is 200 OK.
     * Will throw an exception if the response was not 200 OK, or if the response was not able to be read as String.
     */
    String retrieveResponseBody(CloseableHttpResponse closeableHttpResponse) throws ApiException {
        HttpEntity httpEntity = closeableHttpResponse.getEntity();
        int statusCode = closeableHttpResponse.getCode();
        String reasonPhrase = closeableHttpResponse.getReasonPhrase();
        // Any status other than exactly 200 is a failure, including other 2xx codes. The status
        // and reason phrase are stored on the exception so callers can inspect them.
        if (statusCode != HttpStatus.SC_OK) {
            String errorMessage = String.format(Error.BAD_RESPONSE_FROM_API.getLoggerMessage(),
                    statusCode,
                    reasonPhrase);
            ApiException apiException = new ApiException(errorMessage);
            apiException.setErrorCode(Error.BAD_RESPONSE_FROM_API.getLoggerCode());
            apiException.setStatusCode(statusCode);
            apiException.setReasonPhrase(reasonPhrase);
            // The unread body is released too, or each such reply keeps a pooled connection.
            EntityUtils.consumeQuietly(httpEntity);
            throw apiException;
        }

        String responseBody;
        try {
            // UTF-8 is used only when the entity declares no charset of its own.
            responseBody = EntityUtils.toString(httpEntity, StandardCharsets.UTF_8.name());
        } catch (IOException | ParseException e) {
            ApiException apiException = new ApiException(Error.CANT_READ_RESPONSE_FROM_API.getLoggerMessage(), e);
            apiException.setErrorCode(Error.CANT_READ_RESPONSE_FROM_API.getLoggerCode());
            throw apiException;
        } finally {
            // This runs on both success and failure, so the entity stream is drained and released
            // either way.
            EntityUtils.consumeQuietly(httpEntity);
        }
        return responseBody;
    }

    /**
     * Attempts to execute the given {@link HttpUriRequest},
     *     read the response as {@link String}, and return that response.
     *
     * @param httpUriRequest the request to execute
     * @return The HTTP response as {@link String}.
     * @throws ApiException Thrown if any error occurs.
     */
    String doRequest(HttpUriRequest httpUriRequest) throws ApiException {
        // Both steps report problems as ApiException, with distinct error codes for connection,
        // status and read failures.
        CloseableHttpResponse closeableHttpResponse = tryExecute(httpUriRequest);
        return retrieveResponseBody(closeableHttpResponse);
    }
}
