/*
 * Runs a device-profile risk check during login and returns the resulting review status as an
 * attribute. lookupAuthN either renders a form carrying a fresh session ID, returns that ID
 * through the authentication API, or sends a captured ID to the session query client. That query
 * also carries the client IP, an application ID and mapped chained attributes. When the query
 * fails, a status chosen by the configured failure mode is used instead. On a review status the
 * request ID is kept in session state and challenge_init is sent, and onTransactionComplete later
 * sends challenge_pass. configure must run before lookupAuthN, because it reads the settings and
 * builds both clients.
 */
package com.teltatec.adapters.threatmetrix;

import com.teltatec.adapters.threatmetrix.api.client.TmxSessionQueryClient;
import com.teltatec.adapters.threatmetrix.api.client.TmxUpdateClient;
import com.teltatec.adapters.threatmetrix.api.model.ReviewStatus;
import com.teltatec.adapters.threatmetrix.api.model.TmxResponse;
import com.teltatec.adapters.threatmetrix.authnApi.TmxAdapterAuthnApiSupport;
import com.teltatec.adapters.threatmetrix.authnApi.state.StateSpec;
import com.teltatec.adapters.threatmetrix.configuration.CoreContract;
import com.teltatec.adapters.threatmetrix.configuration.TmxAdapterConfiguration;
import com.teltatec.adapters.threatmetrix.exception.AdptLoggerException;
import com.teltatec.adapters.threatmetrix.exception.ApiException;
import com.teltatec.adapters.threatmetrix.util.CookieUtil;
import com.teltatec.adapters.threatmetrix.util.HttpClientBuilder;
import com.teltatec.adapters.threatmetrix.util.SessionStateSupportWrapper;
import com.teltatec.adapters.threatmetrix.util.UrlUtil;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.TransactionAwareAuthenticationAdapter;
import com.teltatec.sdk.api.authn.AuthnApiPlugin;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;
import com.teltatec.sdk.api.authn.spec.PluginApiSpec;
import com.teltatec.sdk.api.authn.util.AuthnApiSupport;
import com.teltatec.sdk.locale.LanguagePackMessages;
import com.teltatec.sdk.locale.LocaleUtil;
import com.teltatec.sdk.template.TemplateRendererUtil;
import com.teltatec.sdk.template.TemplateRendererUtilException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.shaded.threatmetrix.adptlogger.AdptLogger;
import org.shaded.threatmetrix.adptlogger.Event;
import org.shaded.threatmetrix.adptlogger.LoggerConfiguration;
import org.shaded.threatmetrix.apache.commons.lang3.StringUtils;
import org.shaded.threatmetrix.apache.commons.text.StringSubstitutor;
import org.shaded.threatmetrix.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;
import org.sourceid.saml20.adapter.state.SessionStateSupport;
import org.sourceid.util.log.AttributeMap;

/**
 * Adapter for ThreatMetrix device profile based risk analysis.  Requires integration with a ThreatMetrix account.
 */
public class ThreatMetrixIdPAdapter implements IdpAuthenticationAdapterV2, TransactionAwareAuthenticationAdapter, AuthnApiPlugin {

	private static final String PRODUCT_CODE = "ITMX";
	private static final TmxLogger TMX_LOGGER = new TmxLogger();

	static {
		// Builds the logger configuration for the product code once, when the class is loaded.
		new LoggerConfiguration.LoggerConfigurationBuilder(PRODUCT_CODE).build();
	}

	private static final String ADAPTER_VERSION = "1.0";
	private static final String ADAPTER_NAME = "ThreatMetrix IdP Adapter " + ADAPTER_VERSION;
	/**
	 * Used to tell authentication API calls apart from browser requests; its answer decides
	 * between a JSON-style API response and a rendered form.
	 */
	private final AuthnApiSupport authnApiSupport = AuthnApiSupport.getDefault();
	/**
	 * Not final so that the injecting constructor can replace the default instance.
	 */
	private TmxAdapterAuthnApiSupport tmxAdapterAuthnApiSupport = new TmxAdapterAuthnApiSupport();
	/**
	 * Carries the "sessionId" and "request_id" attributes between requests of one login.
	 */
	private final SessionStateSupportWrapper sessionStateSupportWrapper;
	/**
	 * Each entry maps a chained attribute name (key) to the attribute name sent with the session
	 * query (value).
	 */
	private List<Map.Entry<String, String>> additionalTmxAttributes;
	/**
	 * Each entry maps a local attribute name (key) to the name of the response attribute read for
	 * it (value).
	 */
	private List<Map.Entry<String, String>> additionalLocalAttributes;
	private String orgId;
	private String apiKey;
	private String policyName;
	private String tmxBaseUrl;
	/**
	 * "Captured by this adapter" makes the adapter issue the session ID itself; any other value
	 * reads the ID from the cookie named by cookieName.
	 */
	private String deviceProfilingMethod;
	/**
	 * "ThreatMetrix Web" makes renderForm build a full profiling script URL; other sources receive
	 * the raw domain and org ID.
	 */
	private String deviceProfilingSource;
	private String profilingDomain;
	private int deviceProfilingTimeout;
	private String serviceType;
	private String cookieName;
	/**
	 * "Pass" and "Review" map to those statuses when the query fails; any other value maps to
	 * reject.
	 */
	private String failureMode;
	private String sessionQueryEndpoint;
	private String updateApiEndpoint;
	private int readTimeout;
	private int connectionTimeout;
	private String proxySettings;
	private String proxyHost;
	private int proxyPort;
	/**
	 * Built by configure, or supplied by the injecting constructor; it stays null after the
	 * no-argument constructor until configure runs.
	 */
	private TmxSessionQueryClient tmxSessionQueryClient;
	private TmxUpdateClient tmxUpdateClient;

	/**
	 * Leaves every setting and both clients unset, so configure must be called before any lookup.
	 */
	public ThreatMetrixIdPAdapter() {
		this.sessionStateSupportWrapper = new SessionStateSupportWrapper(new SessionStateSupport());
	}

	/**
	 * Reads the same settings as configure but takes ready-made clients, so no HTTP client is
	 * built here.
	 */
	public ThreatMetrixIdPAdapter(Configuration configuration, TmxSessionQueryClient tmxSessionQueryClient,
			TmxUpdateClient tmxUpdateClient, TmxAdapterAuthnApiSupport tmxAdapterAuthnApiSupport,
			SessionStateSupportWrapper sessionStateSupportWrapper) {
		configureInternalState(configuration);
		this.tmxAdapterAuthnApiSupport = tmxAdapterAuthnApiSupport;
		this.tmxSessionQueryClient = tmxSessionQueryClient;
		this.tmxUpdateClient = tmxUpdateClient;
		this.sessionStateSupportWrapper = sessionStateSupportWrapper;
	}

	@Override
	public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
		// The contract passed here is the full set of core contract attribute names from
		// getContract.
		return new IdpAuthnAdapterDescriptor(
			this,
			ADAPTER_NAME,
			getContract(),
			true,
			TmxAdapterConfiguration.makeAdapterConfigurationGuiDescription(),
			false);
	}

	@Override
	public void configure(Configuration configuration) {
		// Must come first: the builder below reads the timeout and proxy fields that this call
		// fills.
		configureInternalState(configuration);

		// One HTTP client, with the configured timeouts and proxy, is shared by both API clients.
		CloseableHttpClient closeableHttpClient = new HttpClientBuilder()
				.setReadTimeout(readTimeout)
				.setConnectionTimeout(connectionTimeout)
				.setProxySettings(proxySettings)
				.setProxyHost(proxyHost)
				.setProxyPort(proxyPort)
				.build();

		// The local copy drops a trailing slash before it is given to both clients; the field
		// keeps the configured value.
		String tmxBaseUrl = UrlUtil.trimTrailingSlash(this.tmxBaseUrl);

			tmxSessionQueryClient = new TmxSessionQueryClient.Builder()
				.setCloseableHttpClient(closeableHttpClient)
				.setOrgId(orgId)
				.setApiKey(apiKey)
				.setServiceType(serviceType)
				.setPolicy(policyName)
				.setTmxBaseUrl(tmxBaseUrl)
				.setEndpoint(sessionQueryEndpoint)
				.build();

			tmxUpdateClient = new TmxUpdateClient.Builder()
				.setCloseableHttpClient(closeableHttpClient)
				.setOrgId(orgId)
				.setApiKey(apiKey)
				.setTmxBaseUrl(tmxBaseUrl)
				.setEndpoint(updateApiEndpoint)
				.build();
	}

	@Override
	public Map<String, Object> getAdapterInfo() {
		return null; // Not implemented
	}

	@Override
	public boolean isDeferAuthenticationSessionRegistration() {
		return false;
	}

	@Override
	public AuthnAdapterResponse lookupAuthN(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters) throws AuthnAdapterException, IOException {
		AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
		// Always the device-profile-required status, since this adapter uses one state.
		String status = getStatus();

		// A non-GET API request that is not a valid post for the current state leaves the transaction in progress
		if (authnApiSupport.isApiRequest(req) && !"GET".equals(req.getMethod()) && !tmxAdapterAuthnApiSupport.isValidAuthnApiPost(req, resp, status)) {
			authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
		}
		// If session ID already captured, then follow up with Query API.
		else if (isContinueAuthenticationRequest(req)) {
			authnAdapterResponse = handleContinueAuthenticationRequest(req, resp, inParameters);
		}
		// Otherwise, handle the status request.
		else {
			authnAdapterResponse = handleStatusRequest(req, resp, inParameters, status);
		}

		return authnAdapterResponse;
	}

	@Override
	public Map lookupAuthN(HttpServletRequest req, HttpServletResponse resp, String partnerSpEntityId, AuthnPolicy authnPolicy, String resumePath) {
		return null; // Not implemented
	}

	@Override
	public boolean logoutAuthN(Map authnIdentifiers, HttpServletRequest req, HttpServletResponse resp, String resumePath) {
		return true; // Not implemented
	}

	@Override
	public void onTransactionComplete(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> authnIdentifiersMap, AttributeMap policyResultMap) {
		// The map holds the attributes this adapter returned from lookupAuthN, so the review
		// status set there is read back here.
		String reviewStatus = (String) authnIdentifiersMap.get(CoreContract.REVIEW_STATUS.getValue());
		boolean isReview = ReviewStatus.REVIEW.getValue().equals(reviewStatus);
		if (isReview) {
			// Removed right after reading, so a later transaction in the same session cannot reuse
			// this request ID.
			String requestId = (String) this.sessionStateSupportWrapper.getAttribute("request_id", req, resp);
			this.sessionStateSupportWrapper.removeAttribute("request_id", req, resp);
			if (StringUtils.isNotBlank(requestId)) {
				// Pairs with the challenge_init event sent at lookup time; update failures are
				// only logged and do not affect the transaction.
				handleUpdate(requestId, "challenge_pass");
			} else {
				TMX_LOGGER.logCantUpdate(true);
			}
		}
	}

	@Override
	public PluginApiSpec getApiSpec() {
		List<AuthnStateSpec<?>> authnStateSpecs = TmxAdapterAuthnApiSupport.getAuthnStateSpecs();
		return new PluginApiSpec(authnStateSpecs);
	}

	private Set<String> getContract() {
		// The contract is every CoreContract value, collected as a set of names.
		return Arrays.stream(CoreContract.values()).map(CoreContract::getValue).collect(Collectors.toSet());
	}

	private void configureInternalState(Configuration configuration) {
		// Only copies settings into fields and builds no clients, which lets both the injecting
		// constructor and configure share it.
		this.additionalTmxAttributes = TmxAdapterConfiguration.AdditionalTmxAttributesTable.getAdditionalTmxAttributes(configuration);
		this.additionalLocalAttributes = TmxAdapterConfiguration.AdditionalLocalAttributesTable.getAdditionalLocalAttributes(configuration);
		this.orgId = TmxAdapterConfiguration.OrgIdField.getOrgId(configuration);
		this.apiKey = TmxAdapterConfiguration.ApiKeyField.getApiKey(configuration);
		this.policyName = TmxAdapterConfiguration.PolicyNameField.getPolicyName(configuration);
		this.tmxBaseUrl = TmxAdapterConfiguration.BaseUrlField.getBaseUrl(configuration);
		this.deviceProfilingMethod = TmxAdapterConfiguration.DeviceProfilingMethodField.getDeviceProfilingMethod(configuration);
		this.deviceProfilingSource = TmxAdapterConfiguration.DeviceProfilingSourceField.getDeviceProfilingSource(configuration);
		this.profilingDomain = TmxAdapterConfiguration.DeviceProfilingDomainField.getDeviceProfilingDomain(configuration);
		this.deviceProfilingTimeout = TmxAdapterConfiguration.DeviceProfilingTimeoutField.getDeviceProfilingTimeout(configuration);
		this.serviceType = TmxAdapterConfiguration.ServiceTypeField.getServiceType(configuration);
		this.cookieName = TmxAdapterConfiguration.CookieNameField.getCookieName(configuration);
		this.failureMode = TmxAdapterConfiguration.FailureModeField.getFailureMode(configuration);
		this.sessionQueryEndpoint = TmxAdapterConfiguration.SessionQueryEndpointField.getSessionQueryEndpoint(configuration);
		this.updateApiEndpoint = TmxAdapterConfiguration.UpdateApiEndpointField.getUpdateApiEndpoint(configuration);
		this.readTimeout = TmxAdapterConfiguration.ReadTimeoutField.getReadTimeout(configuration);
		this.connectionTimeout = TmxAdapterConfiguration.ConnectionTimeoutField.getConnectionTimeout(configuration);
		this.proxySettings = TmxAdapterConfiguration.ProxySettingsRadioGroupField.getProxySettings(configuration);
		this.proxyHost = TmxAdapterConfiguration.ProxyHostField.getProxyHost(configuration);
		this.proxyPort = TmxAdapterConfiguration.ProxyPortField.getProxyPort(configuration);
	}

	private AuthnAdapterResponse handleStatusRequest(HttpServletRequest req, HttpServletResponse resp,
												Map<String, Object> inParameters, String status) throws IOException, AuthnAdapterException {
		AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
		// Stays IN_PROGRESS unless the adapter reads the session ID from a cookie, in which case
		// the query result replaces it.
		authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
		boolean isApiRequest = this.authnApiSupport.isApiRequest(req);
		// Capture session ID if needed
		if (StateSpec.DEVICE_PROFILE_REQUIRED.getStatus().equals(status)) {
			if ("Captured by this adapter".equals(this.deviceProfilingMethod)) {
				if (!isApiRequest) {
					// If not API request, then render form with dynamically generated session ID
					String sessionId = UUID.randomUUID().toString();
					renderForm(req, resp, inParameters, sessionId);
					authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
					return authnAdapterResponse;
				} else {
					// Use the session ID stored in the session state if available; otherwise, generate a new one
					String sessionId = (String) this.sessionStateSupportWrapper.getAttribute("sessionId", req, resp);
					if (StringUtils.isBlank(sessionId)) {
						sessionId = UUID.randomUUID().toString();
						this.sessionStateSupportWrapper.setAttribute("sessionId", sessionId, req, resp, false);
					}
					// Provide the session ID in the API response
					this.tmxAdapterAuthnApiSupport.writeDeviceProfileRequiredResponse(req, resp, sessionId);
				}
			} else {
				// Session ID is not captured by this adapter
				authnAdapterResponse = handleContinueAuthenticationRequest(req, resp, inParameters);
			}
		}

		return authnAdapterResponse;
	}

	private AuthnAdapterResponse handleContinueAuthenticationRequest(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters) {
		AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
		Map<String, String> userAttributes = new HashMap<>();
		Map<String, Object> attributeMap = new HashMap<>();
		String sessionId;
		// Get session ID
		if (this.tmxAdapterAuthnApiSupport.isContinueAuthenticationRequest(req)) {
			sessionId = (String) this.sessionStateSupportWrapper.getAttribute("sessionId", req, resp);
			// Removing the stored ID makes it usable for one query only.
			this.sessionStateSupportWrapper.removeAttribute("sessionId", req, resp);
		} else if ("Captured by this adapter".equals(this.deviceProfilingMethod)) {
			// Null when the parameter is absent, which leads to FAILURE below.
			sessionId = req.getParameter("pf.tmx.sessionId");
		} else {
			// Retrieve session ID cookie that was set on the device, if any
			try {
				// A found cookie is read and then erased through CookieUtil.
				Cookie sessionIdCookie = CookieUtil.getCookie(req, this.cookieName);
				if (sessionIdCookie != null) {
					sessionId = sessionIdCookie.getValue();
					CookieUtil.eraseCookie(req, resp, this.cookieName);
				} else {
					// With no cookie, a random ID is still sent so the query runs; only a warning
					// is logged.
					sessionId = UUID.randomUUID().toString();
					TMX_LOGGER.logNoSessionIdCookieFound();
				}
			} catch (NullPointerException e) {
				sessionId = UUID.randomUUID().toString();
				TMX_LOGGER.logNoSessionIdCookieFound();
			}
		}

		// Get chained attributes
		if (!this.additionalTmxAttributes.isEmpty()) {
			Map<String, Object> chainedAttributes = (Map<String, Object>) inParameters.get("com.teltatec.adapter.input.parameter.chained.attributes");
			if (null != chainedAttributes && !chainedAttributes.isEmpty()) {
				for (Map.Entry<String, String> entry : this.additionalTmxAttributes) {
					Object incomingObj = chainedAttributes.get(entry.getKey());
					if (incomingObj == null) {
						continue;
					}
					String incomingValue = incomingObj.toString();
					userAttributes.put(entry.getValue(), incomingValue);
				}
			} else {
				TMX_LOGGER.logNoChainedAttributes();
			}
		}

		try {
			// A null ID can only come from session state or the form parameter, because the cookie
			// branch always assigns one. It returns FAILURE without attributes and without
			// applying the failure mode.
			if (sessionId == null) {
				TMX_LOGGER.logNoSessionId();
				authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
				return authnAdapterResponse;
			} else {
				String ipAddress = req.getRemoteAddr();
				// The application ID is "" when no partner, SP adapter or OAuth client ID is set.
				String applicationId = getApplicationId(inParameters);
				TmxResponse tmxResponse = this.tmxSessionQueryClient.analyze(sessionId, ipAddress, applicationId, userAttributes);
				String requestResult = tmxResponse.getAttribute("request_result");
				String requestId = tmxResponse.getAttribute("request_id");
				boolean isUnknownSession = tmxResponse.isUnknownSession();
				String reviewStatus = tmxResponse.getAttribute("review_status");
				// A non-success result and an unknown session both become an ApiException, so the
				// catch below applies the failure mode. The error detail names an unknown session
				// or is taken from the response.
				if (!"success".equals(requestResult) || isUnknownSession) {
					String errorDetail = isUnknownSession ? Error.UNKNOWN_SESSION.getLoggerMessage() : tmxResponse.getAttribute("error_detail");
					TMX_LOGGER.logTmxUnavailable(errorDetail, this.failureMode);
					throw new ApiException(Error.COULD_NOT_DO_AUTHENTICATION_RISK_CHECK.getLoggerMessage());
				} else {
					TMX_LOGGER.logReviewStatus(reviewStatus, sessionId);
					attributeMap.put(CoreContract.REVIEW_STATUS.getValue(), reviewStatus);
					// Each local name gets the response value, which may be null; e.g.
					// ("riskScore" -> "policy_score") copies policy_score. These are added after
					// the review status, so a local name equal to that key replaces it.
					if (!this.additionalLocalAttributes.isEmpty()) {
						Map<String, Object> receivedAttributes = new HashMap<>();
						for (Map.Entry<String, String> entry : this.additionalLocalAttributes) {
							String localAttribute = entry.getKey();
							String tmxKey = entry.getValue();
							String tmxValue = tmxResponse.getAttribute(tmxKey);
							receivedAttributes.put(localAttribute, tmxValue);
						}
						attributeMap.putAll(receivedAttributes);
					}
					boolean isReview = ReviewStatus.REVIEW.getValue().equals(reviewStatus);
					// Only on review: the request ID is saved for onTransactionComplete, and
					// challenge_init is sent now.
					if (isReview) {
						if (StringUtils.isNotBlank(requestId)) {
							this.sessionStateSupportWrapper.setAttribute("request_id", requestId, req, resp, false);
							handleUpdate(requestId, "challenge_init");
						} else {
							TMX_LOGGER.logCantUpdate(true);
						}
					}
				}
			}
			// Every path that got a usable response ends here with SUCCESS.
			authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
		} catch (ApiException e) {
			// A timeout cause gets an extra hint to raise the request timeout, in addition to the
			// general warning.
			if (e.getCause() instanceof SocketTimeoutException) {
				TMX_LOGGER.logSocketTimeout();
			}
			TMX_LOGGER.logNoReviewStatus(e, sessionId);
			String reviewStatus;
			// Login still succeeds; only the review status is chosen. For example, failureMode
			// "Review" yields the review status, and "Reject" or any unknown value yields reject.
			if ("Pass".equals(this.failureMode)) {
				reviewStatus = ReviewStatus.PASS.getValue();
			} else if ("Review".equals(this.failureMode)) {
				reviewStatus = ReviewStatus.REVIEW.getValue();
			} else {
				reviewStatus = ReviewStatus.REJECT.getValue();
			}
			attributeMap.put(CoreContract.REVIEW_STATUS.getValue(), reviewStatus);
			authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
		}

		// The map is attached only on success, so a FAILURE carries no attributes.
		if (AuthnAdapterResponse.AUTHN_STATUS.SUCCESS.equals(authnAdapterResponse.getAuthnStatus())) {
			authnAdapterResponse.setAttributeMap(attributeMap);
		}

		return authnAdapterResponse;
	}

	private void renderForm(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters, String sessionId) throws AuthnAdapterException {
		// Works on a copy, so the template sees every input parameter plus these entries without
		// changing the caller's map.
		Map<String, Object> params = new HashMap<>(inParameters);
		LanguagePackMessages languagePackMessages = new LanguagePackMessages("threatmetrix-messages", LocaleUtil.getUserLocale(req));
		params.put("languagePackMessages", languagePackMessages);
		// The form posts to the resume path, which brings the submitted session ID back into
		// lookupAuthN.
		params.put("action", inParameters.get("com.teltatec.adapter.input.parameter.resume.path"));
		params.put("sessionIdName", "pf.tmx.sessionId");
		params.put("sessionIdValue", sessionId);
		params.put("deviceProfilingWeb", "ThreatMetrix Web");
		params.put("deviceProfilingTimeout", this.deviceProfilingTimeout);
		params.put("deviceProfilingSource", this.deviceProfilingSource);
		if ("ThreatMetrix Web".equals(this.deviceProfilingSource)) {
			Map<String, String> valuesMap = new HashMap<>();
			valuesMap.put("profilingDomain", this.profilingDomain);
			valuesMap.put("orgId", this.orgId);
			valuesMap.put("sessionId", sessionId);
			StringSubstitutor stringSubstitutor = new StringSubstitutor(valuesMap);
			String deviceProfilingScriptUrl = stringSubstitutor.replace("https://${profilingDomain}/fp/tags.js?org_id=${orgId}&session_id=${sessionId}");
			params.put("deviceProfilingScriptUrl", deviceProfilingScriptUrl);
		} else {
			params.put("profilingDomain", this.profilingDomain);
			params.put("orgId", this.orgId);
		}
		try {
			TemplateRendererUtil.render(req, resp, "threatmetrix.adapter.template.html", params);
		} catch (TemplateRendererUtilException e) {
			// A rendering failure is rethrown as an AuthnAdapterException.
			throw new AuthnAdapterException(e);
		}
	}

	/**
	 * Catches and logs every ApiException, so an update outcome never changes the login result.
	 */
	private void handleUpdate(String requestId, String event) {
		try {
			TmxResponse updateResponse = this.tmxUpdateClient.update(requestId, event);
			String requestResult = updateResponse.getAttribute("request_result");
			if ("success".equals(requestResult)) {
				TMX_LOGGER.debug("Updated API called. Event tag: " + event);
			} else {
				TMX_LOGGER.logCantUpdate(false);
			}
		} catch (ApiException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				TMX_LOGGER.logSocketTimeout();
			}
			TMX_LOGGER.logCantUpdate(e, false);
		}
	}

	// Picks the first non-blank of partner entity ID, SP adapter ID and OAuth client ID
	private static String getApplicationId(Map<String, Object> inParameters) {
		// Example: blank partner entity ID and spAdapterId "sp1" give "sp1"; if all three are
		// blank the result stays "".
		String applicationId = "";
		String partnerEntityId = (String) inParameters.get("com.teltatec.adapter.input.parameter.partner.entityid");
		String spAdapterId = (String) inParameters.get("com.teltatec.adapter.input.parameter.sp.adapter.id");
		String oauthClientId = (String) inParameters.get("com.teltatec.adapter.input.parameter.oauth.client.id");
		if (StringUtils.isNotBlank(partnerEntityId)) {
			applicationId = partnerEntityId;
		} else if (StringUtils.isNotBlank(spAdapterId)) {
			applicationId = spAdapterId;
		} else if (StringUtils.isNotBlank(oauthClientId)) {
			applicationId = oauthClientId;
		}
		return applicationId;
	}

	/**
	 * True for an API continue request, or when a browser form posted a non-blank session ID.
	 */
	private boolean isContinueAuthenticationRequest(HttpServletRequest req) {
		return this.tmxAdapterAuthnApiSupport.isContinueAuthenticationRequest(req)
				|| StringUtils.isNotBlank(req.getParameter("pf.tmx.sessionId"));
	}

	private String getStatus() {
		// Only one status is used by this adapter
		return StateSpec.DEVICE_PROFILE_REQUIRED.getStatus();
	}

	/**
	 * Wraps each adapter message in an Event with a message and a code taken from the Error
	 * definitions, and logs it at error, warn or debug level.
	 */
	private static class TmxLogger extends AdptLogger {
		private TmxLogger() {
			super(ThreatMetrixIdPAdapter.class.getName(), LoggerConfiguration.getInstance());
		}

		private void logNoSessionId() {
			Event noSessionIdEvent = new Event();
			noSessionIdEvent.setMessage(Error.COULD_NOT_DO_AUTHENTICATION_RISK_CHECK.getLoggerMessage() + " " + Error.NO_SESSION_ID.getLoggerMessage());
			noSessionIdEvent.setCode(Error.NO_SESSION_ID.getLoggerCode());
			error(noSessionIdEvent);
		}

		private void logNoSessionIdCookieFound() {
			Event noSessionIdEvent = new Event();
			noSessionIdEvent.setMessage(Error.NO_SESSION_ID_COOKIE_FOUND.getLoggerMessage());
			noSessionIdEvent.setCode(Error.NO_SESSION_ID_COOKIE_FOUND.getLoggerCode());
			warn(noSessionIdEvent);
		}

		private void logNoChainedAttributes() {
			Event noChainedAttributesEvent = new Event();
			noChainedAttributesEvent.setMessage(Error.NO_CHAINED_ATTRIBUTES.getLoggerMessage());
			noChainedAttributesEvent.setCode(Error.NO_CHAINED_ATTRIBUTES.getLoggerCode());
			warn(noChainedAttributesEvent);
		}

		private void logSocketTimeout() {
			// Goes straight to the underlying logger, so this warning carries no event code.
			final String socketTimeoutMessage = "A timeout occurred while performing the API request to ThreatMetrix. It may be necessary to increase the API Request Timeout value in the adapter configuration.";
			getLogger().warn(socketTimeoutMessage);
		}

		private void logNoReviewStatus(AdptLoggerException e, String sessionId) {
			Event noReviewStatusEvent = new Event();
			noReviewStatusEvent.setException(e);
			// The failure-mode message is formatted with the session ID that was being queried.
			noReviewStatusEvent.setMessage(String.format(Error.USING_FAILURE_MODE_FOR_REVIEW_STATUS.getLoggerMessage(), sessionId));
			noReviewStatusEvent.setCode(e.getErrorCode());
			warn(noReviewStatusEvent);
		}

		private void logReviewStatus(String reviewStatus, String sessionId) {
			Event reviewStatusEvent = new Event();
			// Logged at debug level only, on the successful query path.
			final String reviewStatusEventMessage = "Review status was '" + reviewStatus + "'. Session ID: '" + sessionId + "'.";
			reviewStatusEvent.setMessage(reviewStatusEventMessage);
			debug(reviewStatusEvent);
		}

		private void logTmxUnavailable(String errorDetail, String failureMode) {
			Event tmxUnavailableEvent = new Event();
			// Prefixes the risk-check failure message and fills in the error detail and the
			// failure mode in use.
			final String tmxUnavailableEventMessage = Error.COULD_NOT_DO_AUTHENTICATION_RISK_CHECK.getLoggerMessage() + " " + String.format(Error.TMX_UNAVAILABLE.getLoggerMessage(), errorDetail, failureMode);
			tmxUnavailableEvent.setMessage(tmxUnavailableEventMessage);
			tmxUnavailableEvent.setCode(Error.TMX_UNAVAILABLE.getLoggerCode());
			warn(tmxUnavailableEvent);
		}

		/**
		 * e may be null, in which case the event has no exception. noRequestId selects which
		 * message is used, and gives the event the no-request-ID code.
		 */
		private void logCantUpdate(AdptLoggerException e, boolean noRequestId) {
			Event cantUpdateEvent = new Event();
			if (e != null) {
				cantUpdateEvent.setException(e);
				cantUpdateEvent.setCode(e.getErrorCode());
			}
			if (noRequestId) {
				cantUpdateEvent.setCode(Error.NO_REQUEST_ID.getLoggerCode());
				cantUpdateEvent.setMessage(Error.COULD_NOT_CALL_UPDATE_API.getLoggerMessage() + " "
					+ Error.NO_REQUEST_ID.getLoggerMessage());
			} else {
				cantUpdateEvent.setMessage(Error.CANT_CALL_UPDATE_API.getLoggerMessage());
			}
			warn(cantUpdateEvent);
		}

		private void logCantUpdate(boolean noRequestId) {
			// Logs without an exception, so the event code comes only from the noRequestId choice.
			logCantUpdate(null, noRequestId);
		}
	}

}
