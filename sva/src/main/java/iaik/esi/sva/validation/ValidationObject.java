package iaik.esi.sva.validation;

import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.util.TimeStrategy;

import java.util.Date;

/**
 * ValidationObject
 * Base of all validations: a name, a policy and a time strategy.
 */
public abstract class ValidationObject {

	private final String name;
	
	private Policy policy;
	
	private TimeStrategy timeStrategy;
	
	public ValidationObject(String name) {
		this(name, null);
	}
	
	public ValidationObject(String name, Policy policy) {
		this.name = name;
		this.policy = policy;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * @return the policy given, else the default (non-archive) policy
	 */
	public Policy getPolicy() {
		if (policy == null) {
			policy = new Policy(false);
		}
		return policy;
	}
	
	/**
	 * @return the time strategy set, else one giving the current time
	 */
	public TimeStrategy getTimeStrategy() {
		return timeStrategy != null ? timeStrategy : Date::new;
	}
	
	public void setTimeStrategy(TimeStrategy timeStrategy) {
		this.timeStrategy = timeStrategy;
	}
	
	/**
	 * The child takes this validation's time strategy and policy.
	 */
	public void registerValidation(ValidationObject child) {
		child.setTimeStrategy(getTimeStrategy());
		child.policy = getPolicy();
	}
	
	/**
	 * @return false, with sub status INVALID_SVA_CONFIGURATION on the report, when the library
	 *         configuration is missing or not configured
	 */
	protected boolean isConfigured(ValidationReport report) {
		LibraryConfiguration configuration = ValidationFactory.getLibraryConfiguration();
		if (configuration == null || !configuration.isConfigured()) {
			ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.INVALID_SVA_CONFIGURATION);
			ReportUtil.setMessage(new ValidationReport[]{report}, "No SVA configuration found");
			return false;
		}
		return true;
	}
	
	public abstract void validate(ValidationData data, ValidationReport report) throws ValidationException;
}
