package com.lanvalix.fsc.dcpi.api;

import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.dcpi.api.DCPIException.Reason;
import com.lanvalix.fsc.dcpi.api.data.AccessControlClientVO;
import com.lanvalix.fsc.dcpi.api.data.DeletedCollectionsAndRecordsClientVO;
import com.lanvalix.fsc.dcpi.api.data.LargeObjectClientVO;
import com.lanvalix.fsc.dcpi.api.data.LargeObjectReferenceType;
import com.lanvalix.fsc.dcpi.api.data.MemberClientVO;
import com.lanvalix.fsc.dcpi.api.data.MemberCollectionClientVO;
import com.lanvalix.fsc.dcpi.api.data.MemberCollectionSubscriptionClientVO;
import com.lanvalix.fsc.dcpi.api.data.MetaRecordClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagTypesClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagsClientVO;
import com.lanvalix.fsc.dcpi.api.interfaces.PublishInterface;
import com.lanvalix.fsc.dcpi.api.interfaces.PublishServiceInterface;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.impl.RSACipherKey;

import java.io.File;

/**
 * The implementation of the methods for the functionality contained in the
 * interface, {@link PublishInterface}.
 */
public class PublishImpl implements PublishInterface
{
	/** Security credentials are blank. */
	public static final String ERR_SEC_CRED_KEY_BLANK = "1001";
	/** Private key is invalid. */
	public static final String ERR_SEC_CRED_KEY_BAD = "1003";
	/** Access Control GUID blank. */
	public static final String ERR_SEC_CRED_ACG_BLANK = "1002";
	/** Access Control GUID not found. */
	public static final String ERR_SEC_CRED_ACG_NOTFOUND = "1004";

	/** Possible enums for the result of a configuration of a subscription. */
	public enum ConfigureSubscriptionResult {
		/** A new subscription was created for the user. */
		STATUS_CREATE,
		/** An update to the subscription was made for the user. */
		STATUS_UPDATE
	};

	/**
	 * Prepares a {@link com.lanvalix.fsc.dcpi.api.interfaces.PublishServiceInterface} object
	 * for secure publish operations.
	 * @param accessControlGUID  To identify the access control
	 * @param privateKeyString  Private Key for the member performing the operation.
	 * @return PublishServiceInterface object.
	 * @throws DCPIException If there is a problem preparing for communicating with the remote service.
	 */
	private PublishServiceInterface getPublishServiceInterface(String accessControlGUID,
		String privateKeyString) throws DCPIException
	{
		// The access control GUID is checked before the key, so a call with both blank reports
		// reference ID 1002 rather than 1001.
		validateACG(accessControlGUID);
		if (DCPIUtils.isEmptyOrWhitespace(privateKeyString))
			throw new DCPISecurityException(getSecurityCredentialMessage(ERR_SEC_CRED_KEY_BLANK));
		try
		{
			// The service name "dcpipublish" is the same one getConfigurationGUILink reads its
			// host and port from, so the two must stay in step.
			return (PublishServiceInterface) ClientFactory.getSecureInterface("dcpipublish",
				PublishServiceInterface.class,
				new RSACipherKey(
					EncryptionUtil.decodeRSAPrivateKeyFromString(privateKeyString)));
		}
		catch (EncryptionException e)
		{
			// Any key that fails to decode is reported only as reference ID 1003, and the
			// EncryptionException itself is not attached to the thrown exception.
			throw new DCPISecurityException(getSecurityCredentialMessage(ERR_SEC_CRED_KEY_BAD));
		}
	}

	/**
	 * Gets the general DCPI security credential exception message.
	 * @param refID  Reference ID to subjoin.
	 * @return The message.
	 */
	public static final String getSecurityCredentialMessage(String refID)
	{
		// For refID "1004" this gives "Invalid security credentials (Reference ID: 1004)."; the
		// same wording is used for every credential failure, and only the ID tells them apart.
		return "Invalid security credentials (Reference ID: " + refID + ").";
	}

	/**
	 * Checks format of GUID and throws {@link DCPIException} if blank.
	 * @param accessControlGUID  The GUID to check.
	 * @throws DCPIException if blank.
	 */
	public static void validateACG(String accessControlGUID) throws DCPIException
	{
		// Only blankness is checked here; whether the GUID exists is left to the remote service.
		if (DCPIUtils.isEmptyOrWhitespace(accessControlGUID))
			throw new DCPISecurityException(getSecurityCredentialMessage(ERR_SEC_CRED_ACG_BLANK));
	}

	/**
	 * Registers access control in DCPI.
	 * @param vo Registration request containing identifier and public key.
	 * @return The value object with GUID populated.
	 * @throws DCPIException If there is any system failure.
	 */
	@Override
	public AccessControlClientVO register(AccessControlClientVO vo) throws DCPIException
	{
		// Stays null unless the remote register call returns; it is then written into the VO
		// below.
		String guid = null;
		try
		{
			// The simple class name, "AccessControlClientVO", is what appears in the validation
			// messages.
			String voType = AccessControlClientVO.class.getSimpleName();
			validateCannotBeNull(voType, vo);
			// The GUID is assigned by the service, so a VO that already carries one, even an empty
			// string, is rejected.
			validateMustBeNull(voType, "GUID", vo.getGUID());
			// A blank public key is reported with the same reference ID as an undecodable one
			// (1003), not the blank-key ID 1001.
			if (DCPIUtils.isEmptyOrWhitespace(vo.getPublicKey()))
			{
				throw new DCPISecurityException(getSecurityCredentialMessage(ERR_SEC_CRED_KEY_BAD));
			}
			try {
                // The key is decoded only to prove it parses; the decoded result is discarded and
                // the string form is what gets sent.
                EncryptionUtil.decodeRSAPublicKeyFromString(vo.getPublicKey());
			} catch (EncryptionException ex) {
				throw new DCPISecurityException(getSecurityCredentialMessage(ERR_SEC_CRED_KEY_BAD));
			}

			// trim spaces before length check
			String identifier = vo.getIdentifier();
			// The 255-character limit applies after trimming, so 260 characters that include 10
			// trailing spaces pass as 250.
			if (identifier != null) {
                identifier = identifier.trim();
                if (identifier.length() > 255) {
                    throw new DCPIException(Reason.ILLEGAL_ARGUMENT, 
                        "Identifier cannot be larger than 255 characters.");
                }
                // The trimmed identifier is written back into the caller's VO, so the service and
                // the caller both see the trimmed value.
                vo.setIdentifier(identifier);
            }
			// This runs after trimming and also covers a null identifier, which skips the block
			// above.
			if (DCPIUtils.isEmptyOrWhitespace(identifier)) {
                throw new DCPIException(Reason.ILLEGAL_ARGUMENT, 
                    "Identifier cannot be blank.");
            }
			
			// Register takes no caller credentials, so fixed literal arguments are passed here.
			// They still go through validateACG and the key decode in getPublishServiceInterface.
			PublishServiceInterface si =
				getPublishServiceInterface("nop", "RSA_PRIVATE_KEY_PLACEHOLDER");
			guid = si.register("***AC***", vo);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		// The caller's own VO instance is updated with the new GUID and returned, rather than a
		// copy.
		vo.setGUID(guid);
		return vo;
	}
	
	/**
	 * Creates a relationship in DCPI with the specified Member GUID and the Access Control
	 * which match credentials that are passed in.
	 * @param accessControlGUID  To identify the access control
	 * @param privateKeyString  Private Key for the Member. The DCPI publish service will set the AC from the access token.
	 * @param vo  Value object containing the name of the relationship.
	 * @return Member object with the MemberGUID for the relationship.
	 * @throws DCPIException If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public String createMember(String accessControlGUID, String privateKeyString, MemberClientVO vo) throws DCPIException
	{
		String guid = null;
		try
		{
			// As in most methods here, credentials are checked before the arguments, so bad
			// credentials are reported even when the VO is also invalid.
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			String voType = MemberClientVO.class.getSimpleName();
			validateCannotBeNull(voType, vo);
			// A new Member must not carry a GUID, because the service assigns it and returns it.
			validateMustBeNull(voType, "GUID", vo.getGUID());
			validateCannotBeBlank(voType, "name", vo.getName());
			// The trim happens only after the blank check, and it replaces the name in the
			// caller's VO.
			vo.setName(vo.getName().trim());
			guid = si.createMember(accessControlGUID, vo);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return guid;
	}

	/**
	 * Updates a Member on DCPI.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param vo  The Member to update.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public void updateMember(String accessControlGUID, String privateKeyString, MemberClientVO vo)
		throws DCPIException
	{
		try
		{
			PublishServiceInterface psi =
				getPublishServiceInterface(accessControlGUID, privateKeyString);
			validateCannotBeNull(MemberClientVO.class.getSimpleName(), vo);
			// Unlike create, an update requires the GUID to be present, since it identifies the
			// Member to change.
			validateMustBeValid(MemberClientVO.class.getSimpleName(), "GUID", vo.getGUID());
			validateMustBeValid(MemberClientVO.class.getSimpleName(), "name", vo.getName());
			// trim spaces
			String tempName = vo.getName();
			// The name is trimmed only after it has passed validation, and the caller's VO is
			// changed in place.
			vo.setName(tempName.trim());
					
			psi.updateMember(accessControlGUID, vo);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
	}
	
	/**
	 * Deletes a Member on DCPI.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberGUID ID of relationship to remove.
	 * @param deleteCascade Remove everything associated with relationship?
	 * @throws DCPIException  If there is a system or persistence problem.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public void deleteMember(String accessControlGUID, String privateKeyString, String memberGUID,
		boolean deleteCascade) throws DCPIException
	{
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			// A null VO type makes the message read "Parameter ..." instead of "Field ...".
			validateMustBeValid(null, "memberGUID", memberGUID);
			si.deleteMember(accessControlGUID, memberGUID, deleteCascade);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
	}

	/**
	 * Retrieves a Member.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberGUID GUID of the Member.
	 * @return the {@link MemberClientVO} object
	 * @throws DCPIObjectNotFoundException if relationship object was not found.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public MemberClientVO retrieveMember(String accessControlGUID, String privateKeyString, String memberGUID)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		MemberClientVO resVO = null;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "memberGUID", memberGUID);
			resVO = si.retrieveMember(accessControlGUID, memberGUID);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return resVO;
	}
	
	/**
	 * Retrieves a Member by Member Name.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberName Name of relationship as it was created.
	 * @return the {@link MemberClientVO} object
	 * @throws DCPIObjectNotFoundException if relationship object was not found.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public MemberClientVO retrieveMemberByName(String accessControlGUID, String privateKeyString, String memberName)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		MemberClientVO resVO = null;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "memberName", memberName);
			resVO = si.retrieveMemberByName(accessControlGUID, memberName);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return resVO;
	}

	/**
	 * Creates a Collection on DCPI.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param vo  Value object representing the Collection being created.
	 * @return GUID of new Collection.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public String createMemberCollection(String accessControlGUID, String privateKeyString,
		MemberCollectionClientVO vo) throws DCPIException
	{
		String guid = null;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateCannotBeNull(MemberCollectionClientVO.class.getSimpleName(), vo);
			// On create only the URL template is checked locally; update also requires the name,
			// GUID and member GUID.
			validateCannotBeBlank(MemberCollectionClientVO.class.getSimpleName(), "urlTemplate",
				vo.getUrlTemplate());
			guid = si.createMemberCollection(accessControlGUID, vo);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return guid;
	}

	/**
	 * Deletes a collection of records.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberCollectionGUID  GUID of the Collection to delete.
	 * @param deleteCascade  Delete everything (true) or just the collection object (false).
	 * @param deleteOrphanedRecords  If deleteCascade = false, delete any MetaRecords not referenced by another collection.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public void deleteMemberCollection(String accessControlGUID, String privateKeyString,
		String memberCollectionGUID, boolean deleteCascade, boolean deleteOrphanedRecords)
		throws DCPIException
	{
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "memberCollectionGUID", memberCollectionGUID);
			// Both flags are passed through unchanged; how deleteOrphanedRecords relates to
			// deleteCascade is decided by the service.
			si.deleteMemberCollection(accessControlGUID, memberCollectionGUID, deleteCascade,
				deleteOrphanedRecords);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
	}

	/**
	 * Detaches a MetaRecord from a Collection.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberCollectionGUID  GUID of the Collection which the MetaRecord is being dettached from.
	 * @param metaRecordGUID  GUID of the MetaRecord.
	 * @return True if MetaRecord was detached from Collection, false if not found in the Collection.
	 * @throws DCPIException If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public boolean detachMetaRecordFromMemberCollection(String accessControlGUID,
		String privateKeyString, String memberCollectionGUID, String metaRecordGUID)
		throws DCPIException
	{
		boolean res = false;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "memberCollectionGUID", memberCollectionGUID);
			validateMustBeValid(null, "metaRecordGUID", metaRecordGUID);
			// False from the service means the MetaRecord was not in the Collection, and the
			// method still returns normally.
			res = si.detachMetaRecordFromMemberCollection(accessControlGUID, memberCollectionGUID,
				metaRecordGUID);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return res;
	}

	/**
	 * Creates a MetaRecord.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param vo  Value object representing the MetaRecord being created.
	 * @param removeDuplicateTagValues Passed on to the publish service with the MetaRecord.
	 * @return GUID of MetaRecord.
	 * @throws DCPIException If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public String createMetaRecord(String accessControlGUID, String privateKeyString,
		MetaRecordClientVO vo, boolean removeDuplicateTagValues) throws DCPIException
	{
		String guid = null;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			String voType = MetaRecordClientVO.class.getSimpleName();
			validateCannotBeNull(voType, vo);
			// The owner Member is required, and the GUID must be absent because the service
			// assigns it.
			validateMustBeValid(voType, "ownerMemberGUID", vo.getOwnerMemberGUID());
			validateMustBeNull(voType, "GUID", vo.getGUID());
			// The removeDuplicateTagValues flag is passed through without being interpreted here.
			guid = si.createMetaRecord(accessControlGUID, vo, removeDuplicateTagValues);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return guid;
	}


	/**
	 * Throws an exception if the data being checked is not valid.  Checks only for null or whitespaces.
	 * @param fieldVOTypeOrNullForParameter  If dataToCheck is a field on a VO, then put the VO type name here.  Otherwise, null.
	 * @param fieldOrParamName  The name of that field or parameter.
	 * @param dataToCheck  The data to verify and throw or not throw an exception.
	 * @throws DCPIException If data is not valid if an exception is thrown.
	 */
	public static void validateMustBeValid(String fieldVOTypeOrNullForParameter,	String fieldOrParamName, String dataToCheck)
		throws DCPIException
	{
		// This is the same test as validateCannotBeBlank but with "must be valid" wording, and it
		// can name either a parameter or a VO field.
		if (DCPIUtils.isEmptyOrWhitespace(dataToCheck))
			throw new DCPIException(Reason.ILLEGAL_ARGUMENT,
				getMessageMustBeValid(fieldVOTypeOrNullForParameter, fieldOrParamName));
	}

	/**
	 * Gets the message for a value that must not be null or blank.
	 * @param fieldVOTypeOrNullForParameter  If dataToCheck is a field on a VO, then put the VO type name here.  Otherwise, null.
	 * @param fieldOrParamName  The name of that field or parameter.
	 * @return The message.
	 */
	public static String getMessageMustBeValid(String fieldVOTypeOrNullForParameter, String fieldOrParamName)
	{
		// The parentheses matter because + binds tighter than ?:. With a null type this gives
		// Parameter "memberGUID" must be valid., and with type MetaRecordClientVO and name GUID it
		// gives Field "MetaRecordClientVO.GUID" must be valid. Without the parentheses, the null
		// case would yield only Parameter ".
		return (fieldVOTypeOrNullForParameter == null ?
			"Parameter \"" : "Field \"" + fieldVOTypeOrNullForParameter + ".") + fieldOrParamName + "\" must be valid.";
	}
	
	/**
	 * Gets the "not found" message.
	 * @param typeOfObject  The object name.
	 * @return The message.
	 */
	public static String getMessageNotFound(String typeOfObject)
	{
		// For "Member" this gives "Member not found."
		return typeOfObject + " not found.";
	}
	
	/**
	 * Gets the "object not found" exception.
	 * @param typeOfObject  What was not found.
	 * @return A DCPIObjectNotFoundException with the right message.
	 */
	public static DCPIObjectNotFoundException getExceptionNotFound(String typeOfObject)
	{
		// The exception is only built and returned, so the caller has to throw it.
		return new DCPIObjectNotFoundException(getMessageNotFound(typeOfObject));
	}
	
	/**
	 * Throws exception if the field is null.
	 * @param parameterName  Name of parameter being checked.
	 * @param vo  The object to check.
	 * @throws DCPIException  If the vo is null.
	 */
	public static void validateCannotBeNull(String parameterName, Object vo) throws DCPIException
	{
		// Callers pass either a parameter name such as "file" or a VO type name; either way the
		// message calls it a parameter, e.g. Parameter "file" cannot be null.
		if (vo == null)
			throw new DCPIException(Reason.ILLEGAL_ARGUMENT, "Parameter \"" + parameterName
													+ "\" cannot be null.");
	}
	
	/**
	 * Validates whether a string field is blank.
	 * If blank, throws exception.
	 * @param fieldType  The name of the VO/field type.
	 * @param fieldName  The name of the field.
	 * @param dataToCheck  The data to validate.
	 * @throws DCPIException  If dataToCheck is blank.
	 */
	public static void validateCannotBeBlank(String fieldType, String fieldName, String dataToCheck)
		throws DCPIException
	{
		// The message always uses the Field "Type.name" form, so fieldType should be a VO type
		// name.
		if (DCPIUtils.isEmptyOrWhitespace(dataToCheck))
			throw new DCPIException(Reason.ILLEGAL_ARGUMENT, "Field \"" + fieldType + "."
				+ fieldName + "\" cannot be blank.");
	}

	/**
	 * Validates whether a string field is null.
	 * If not null, throws exception.
	 * @param fieldType  The name of the VO/field type.
	 * @param fieldName  The name of the field.
	 * @param dataToCheck  The data to validate.
	 * @throws DCPIException  If dataToCheck is not null.
	 */
	public static void validateMustBeNull(String fieldType, String fieldName, String dataToCheck)
		throws DCPIException
	{
		// Only null passes this check; an empty or all-space string counts as present and is
		// rejected.
		if (dataToCheck != null)
			throw new DCPIException(Reason.ILLEGAL_ARGUMENT, "Field \"" + fieldType + "."
				+ fieldName + "\" must be null.");
	}

	/**
	 * Retrieves a collection of records.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberGUID GUID of member for whom we are retrieving the collection.
	 * @param collectionName  Member Collection name.
	 * @return vo  value object representing a member's collection (and associated values).
	 * @throws DCPIObjectNotFoundException if object was not found.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public MemberCollectionClientVO retrieveMemberCollectionByName(String accessControlGUID,
		String privateKeyString, String memberGUID, String collectionName)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		MemberCollectionClientVO resVO = null;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			// Both the member GUID and the collection name must be non-blank before the lookup is
			// sent.
			validateMustBeValid(null, "memberGUID", memberGUID);
			validateMustBeValid(null, "collectionName", collectionName);
			resVO = si.retrieveMemberCollectionByName(accessControlGUID, memberGUID, collectionName);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return resVO;
	}

	/**
	 * Retrieves the Collection.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberCollectionGUID GUID of the Collection to retrieve.
	 * @return Populated Member Collection VO.
	 * @throws DCPIObjectNotFoundException if object was not found.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public MemberCollectionClientVO retrieveMemberCollection(String accessControlGUID, String privateKeyString,
		String memberCollectionGUID) throws DCPIObjectNotFoundException, DCPIException,
		DCPISecurityException
	{
		MemberCollectionClientVO resVO = null;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "memberCollectionGUID", memberCollectionGUID);
			resVO = si.retrieveMemberCollection(accessControlGUID, memberCollectionGUID);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return resVO;
	}

	/**
	 * Updates a Collection.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param vo  Value object containing values for the Collection.
	 * @throws DCPIObjectNotFoundException if relationship object was not found.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public void updateMemberCollection(String accessControlGUID, String privateKeyString,
		MemberCollectionClientVO vo) throws DCPIObjectNotFoundException, DCPIException,
		DCPISecurityException
	{
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateCannotBeNull(MemberCollectionClientVO.class.getSimpleName(), vo);
			// All four values must be non-blank for an update, unlike create, which checks only
			// the URL template.
			validateMustBeValid(MemberCollectionClientVO.class.getSimpleName(), "name", vo.getName());
			validateMustBeValid(MemberCollectionClientVO.class.getSimpleName(), "urlTemplate",vo.getUrlTemplate());
			validateMustBeValid(MemberCollectionClientVO.class.getSimpleName(), "GUID", vo.getGUID());
			validateMustBeValid(MemberCollectionClientVO.class.getSimpleName(), "Member GUID", vo.getMemberGUID());
			si.updateMemberCollection(accessControlGUID, vo);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
	}

	/**
	 * Deletes MetaRecord and removes it from all collections.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param metaRecordGUID GUID of MetaRecord to delete.
	 * @throws DCPIObjectNotFoundException if MetaRecord object was not found.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public void deleteMetaRecord(String accessControlGUID, String privateKeyString,
		 String metaRecordGUID) throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "metaRecordGUID", metaRecordGUID);
			si.deleteMetaRecord(accessControlGUID, metaRecordGUID);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
	}

	/**
	 * Attaches an existing MetaRecord to an existing Collection.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberCollectionGUID  GUID of Collection to attach to.
	 * @param metaRecordGUID  GUID of the MetaRecord.
	 * @return True if attached, false if already in Collection.
	 * @throws DCPIObjectNotFoundException if object was not found.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public boolean attachMetaRecordToMemberCollection(String accessControlGUID,
		String privateKeyString, String memberCollectionGUID, String metaRecordGUID)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		boolean res = false;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "metaRecordGUID", metaRecordGUID);
			validateMustBeValid(null, "memberCollectionGUID", memberCollectionGUID);
			res = si.attachMetaRecordToMemberCollection(accessControlGUID, memberCollectionGUID, metaRecordGUID);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return res;
	}

	/**
	 * Retrieves a MetaRecord VO from ID.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param metaRecordGUID GUID of MetaRecord VO to retrieve.
	 * @return VO details for the MetaRecord.
	 * @throws DCPIObjectNotFoundException if MetaRecord object was not found.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public MetaRecordClientVO retrieveMetaRecord(String accessControlGUID,
		String privateKeyString, String metaRecordGUID) throws DCPIObjectNotFoundException,
		DCPIException, DCPISecurityException
	{
		MetaRecordClientVO resVO = null;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "MetaRecordGUID", metaRecordGUID);
			resVO = si.retrieveMetaRecord(accessControlGUID, metaRecordGUID);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return resVO;
	}

	/**
	 * Retrieves a list of Tag IDs and Values specifically a Member's Subscriber for a MetaRecord.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberGUID Relationship of this Subscriber.
	 * @param metaRecordGUID Record to retrieve.
	 * @return vo  The VO containing information relating to tags for a metaRecord.
	 * @throws DCPIObjectNotFoundException if relationship object was not found.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public TagsClientVO  retrieveSubscriberTagsForRecord(String accessControlGUID,
		String privateKeyString, String memberGUID, String metaRecordGUID)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		TagsClientVO resVO = null;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "memberGUID", memberGUID);
			validateMustBeValid(null, "metaRecordGUID", metaRecordGUID);
			resVO = si.retrieveSubscriberTagsForRecord(accessControlGUID, memberGUID, metaRecordGUID);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return resVO;
	}

	/**
	 * Updates a MetaRecord VO's list of values and tags for a specific Subscriber.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberGUID Relationship of this Subscriber.
	 * @param metaRecordVO new or changed tag/values that are specific to this subscriber.
	 * @param removeDuplicateTagValues Passed on to the publish service with the tag values.
	 * @throws DCPIObjectNotFoundException if MetaRecord object was not found.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public void updateSubscriberTagsForMetaRecord(String accessControlGUID,
		String privateKeyString, String memberGUID, MetaRecordClientVO metaRecordVO,
		boolean removeDuplicateTagValues) throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "memberGUID", memberGUID);
			// Only the GUID of the MetaRecord VO is checked here; its tag values are sent as they
			// are.
			validateCannotBeBlank(MetaRecordClientVO.class.getSimpleName(),
				"GUID", metaRecordVO.getGUID());
			si.updateSubscriberTagsForMetaRecord(accessControlGUID, memberGUID, metaRecordVO,
				removeDuplicateTagValues);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
	}

	/**
	 * Validates a file, throwing an exception if there is a problem.
	 * @param attachment The file to validate.
	 * @throws DCPIException If the file does not exist or is empty.
	 */
	private void validateFile(File attachment)throws DCPIException
	{
		// Existence is checked first because File.length() also returns 0 for a missing file, and
		// the two cases need different messages.
		if (!attachment.exists())
			throw new DCPIException(Reason.ILLEGAL_ARGUMENT, "Attachment file does not exist.");
		// A zero-length file is rejected here before any upload is attempted.
		if (attachment.length() == 0L)
			throw new DCPIException(Reason.ILLEGAL_ARGUMENT, "Attachment file cannot be empty.");
	}

	/**
	 * Creates an attachment for a Member.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberGUID GUID of Member to attach attachment to.
	 * @param extraInfo  Any extra information to identify the attachment.
	 * @param file The file to attach.
	 * @return The GUID of the attachment created.
	 * @throws DCPIObjectNotFoundException If the member specified does not exist.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public String createAttachmentForMember(String accessControlGUID, String privateKeyString,
		String memberGUID, String extraInfo, File file)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		String guid = null;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "memberGUID", memberGUID);
			// extraInfo may be blank
			validateCannotBeNull("file", file);
			// This call must come after the null check, because validateFile dereferences the
			// file.
			validateFile(file);
			guid = si.createAttachment(accessControlGUID,
				LargeObjectReferenceType.REFERENCE_MEMBER, memberGUID, extraInfo, file);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return guid;
	}
	
	/**
	 * Creates an attachment for a MetaRecord.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param metaRecordGUID GUID of MetaRecord to attach attachment to.
	 * @param extraInfo  Any extra information to identify the attachment.
	 * @param file The file to attach.
	 * @return The GUID of the attachment created.
	 * @throws DCPIObjectNotFoundException If the MetaRecord specified does not exist.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public String createAttachmentForMetaRecord(String accessControlGUID, String privateKeyString,
		String metaRecordGUID, String extraInfo, File file)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		String guid = null;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			validateMustBeValid(null, "metaRecordGUID", metaRecordGUID);
			// Unlike Member attachments, a MetaRecord attachment requires non-blank extraInfo.
			validateMustBeValid(null, "extraInfo", extraInfo);
			validateCannotBeNull("file", file);
			validateFile(file);
			// The reference type tells the service whether the GUID names a Member or a
			// MetaRecord, so it must match which GUID is passed.
			guid = si.createAttachment(accessControlGUID,
				LargeObjectReferenceType.REFERENCE_METARECORD, metaRecordGUID, extraInfo, file);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return guid;
	}

	/**
	 * Retrieves an attachment by ID.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param attachmentGUID GUID of attachment to download.
	 * @throws DCPIObjectNotFoundException if Attachment object was not found.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 * @return the value object including the attachment if it was found.
	 */
	@Override
	public LargeObjectClientVO retrieveAttachment(String accessControlGUID, String privateKeyString,
		String attachmentGUID) throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		LargeObjectClientVO resVO = null;
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID, privateKeyString);
			validateMustBeValid(null, "attachmentGUID", attachmentGUID);
			resVO = si.retrieveAttachment(accessControlGUID, attachmentGUID);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return resVO;
	}

	/**
	 * Method to get this server's member subscription information on the DCPI server.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberGUID GUID of the subscribing Member.
	 * @param memberCollectionGUID GUID of the Collection subscribed to.
	 * @return MemberCollectionSubscriptionClientVO object with configuration info for this subscription.
	 * @throws DCPIObjectNotFoundException If the Collection does not exist or does not apply to the member.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public MemberCollectionSubscriptionClientVO checkSubscription(String accessControlGUID,
		String privateKeyString, String memberGUID, String memberCollectionGUID)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		MemberCollectionSubscriptionClientVO resVO = null;
		try
		{
			PublishServiceInterface pi = getPublishServiceInterface(accessControlGUID, privateKeyString);
			validateMustBeValid(null, "memberGUID", memberGUID);
			validateMustBeValid(null, "memberCollectionGUID", memberCollectionGUID);
			resVO = pi.checkSubscription(accessControlGUID, memberGUID, memberCollectionGUID);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return resVO;
	}

	/**
	 * Updates a MetaRecord.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param vo  Value object representing the MetaRecord being updated.
	 * @param removeDuplicateTagValues Passed on to the publish service with the MetaRecord.
	 * @throws DCPIException If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 * @throws DCPIObjectNotFoundException If the record could not be found.
	 */
	@Override
	public void updateMetaRecord(String accessControlGUID, String privateKeyString,
		MetaRecordClientVO vo, boolean removeDuplicateTagValues) throws DCPIException
	{
		try
		{
			PublishServiceInterface si = getPublishServiceInterface(accessControlGUID,
				privateKeyString);
			String voType = MetaRecordClientVO.class.getSimpleName();
			validateCannotBeNull(voType, vo);
			validateMustBeValid(voType, "GUID", vo.getGUID());
			validateMustBeValid(voType, "ownerMemberGUID", vo.getOwnerMemberGUID());
			si.updateMetaRecord(accessControlGUID, vo, removeDuplicateTagValues);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
	}

	/**
	 * Detaches a Collection from a Member (unsubscribes).
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberGUID GUID of the subscribing Member.
	 * @param memberCollectionGUID GUID of the Collection to unsubscribe from.
	 * @return True if Collection existed relationship with Member, false if it was not found.
	 * @throws DCPIObjectNotFoundException If the Collection or Member does not exist.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public boolean unSubscribeCollection(String accessControlGUID, String privateKeyString,
		String memberGUID, String memberCollectionGUID)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		boolean res = false;
		try
		{
			PublishServiceInterface pi = getPublishServiceInterface(accessControlGUID, privateKeyString);
			validateMustBeValid(null, "memberGUID", memberGUID);
			validateMustBeValid(null, "memberCollectionGUID", memberCollectionGUID);
			res = pi.unSubscribeCollection(accessControlGUID, memberGUID, memberCollectionGUID);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return res;
	}

	/**
	 * Method to set schedule/configuration/translation settings for a member subscription to a Collection.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberCollectionSubscriptionClientVO The VO for the Member Subscription to configure
	 * @return A value indicating the result of the operation.
	 * @throws DCPIObjectNotFoundException If the Collection does not exist or does not apply to the member.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public ConfigureSubscriptionResult configureSubscription(String accessControlGUID,
		String privateKeyString, MemberCollectionSubscriptionClientVO memberCollectionSubscriptionClientVO)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		ConfigureSubscriptionResult res = null;
		try
		{
			PublishServiceInterface pi = getPublishServiceInterface(accessControlGUID, privateKeyString);
			// Only the two GUIDs inside the subscription VO are checked; the schedule and
			// translation settings are sent unchanged.
			validateMustBeValid(MemberCollectionSubscriptionClientVO.class.getSimpleName(), "memberGUID",
				memberCollectionSubscriptionClientVO.getMemberGUID());
			validateMustBeValid(MemberCollectionSubscriptionClientVO.class.getSimpleName(), "memberCollectionGUID",
				memberCollectionSubscriptionClientVO.getMemberCollectionGUID());
			// The service reports whether it created a new subscription or updated an existing
			// one, through ConfigureSubscriptionResult.
			res = pi.configureSubscription(accessControlGUID, memberCollectionSubscriptionClientVO);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return res;
	}

	/**
	 * Retrieves all MetaRecord tag types on a DCPI site.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @return A value object containing a list of all MetaRecord tag types on a DCPI site.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member or AC that is not found.
	 */
	@Override
	public TagTypesClientVO retrieveTagTypes(String accessControlGUID, String privateKeyString)
		throws DCPIException, DCPISecurityException
	{
		TagTypesClientVO resVO = null;
		try
		{
			PublishServiceInterface pi = getPublishServiceInterface(accessControlGUID, privateKeyString);
			// No arguments are needed besides the credentials, so only they are validated.
			resVO = pi.retrieveTagTypes(accessControlGUID);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return resVO;
	}

	/**
	 * Gets the link to the configuration and translation GUI for users to edit the collection/subscribed configuration for a Member.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberGUID DC Public GUID
	 * @param districtCustomerNumber District Customer Number (if Destiny)
	 * @param siteCustomerNumber School Customer Number (if Destiny)
	 * @return The URL to get to the configuration GUI.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member or AC that is not found.
	 * @throws DCPIObjectNotFoundException If the Collection does not exist or does not apply to the member.
	 */
	@Override
	public String getConfigurationGUILink(String accessControlGUID,
		String privateKeyString, String memberGUID, String districtCustomerNumber, String siteCustomerNumber)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		String url = null;
		ClientConfiguration config = null;
		try
		{
			PublishServiceInterface pi = getPublishServiceInterface(accessControlGUID, privateKeyString);
			validateMustBeValid(null, "memberGUID", memberGUID);
			// customer numbers are only required when running as Destiny
			if (ApplicationIdentity.getMyIdentity().getAppID().equals("Destiny"))
			{
				// Under the "Destiny" identity both customer numbers must be non-blank; under any
				// other identity they are passed through even if blank.
				validateMustBeValid(null, "districtCustomerNumber", districtCustomerNumber);
				validateMustBeValid(null, "siteCustomerNumber", siteCustomerNumber);
			}
			url = 	pi.getConfigurationGUILink(accessControlGUID, memberGUID, districtCustomerNumber, siteCustomerNumber);
			// The host and port come from the same "dcpipublish" configuration that the service
			// interface was built from.
			config = ClientFactory.getConfiguration("dcpipublish");
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		// The result is https, then the host, a colon, the port, and then the service path with no
		// separator added, so the returned path needs its own leading slash.
		return "https://" + config.getHost() + ":" + config.getPort() + url;
	}

	/**
	 * The method returns the server local system time.  
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberGUID GUID of the Member.
	 * @return Long Time in milliseconds.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member that is not found.
	 */
	@Override
	public Long getSystemTime(String accessControlGUID, String privateKeyString, 
		String memberGUID) throws DCPIException, DCPISecurityException
	{
		Long result = null;
		// Here the member GUID is checked before the credentials, so a blank GUID is reported even
		// when the credentials are bad.
		validateMustBeValid(null, "memberGUID", memberGUID);
		PublishServiceInterface pi = getPublishServiceInterface(
			accessControlGUID, privateKeyString);
		result = pi.getSystemTime(accessControlGUID, memberGUID);
		return result;
	}

	/**
	 * The local method to delete an attachment by its extra information text on a particular 
	 * meta record.  
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param referenceGUID Meta Record GUID.
	 * @param extraInfo Extra Info field text for the attachment.
	 * @throws DCPIObjectNotFoundException If the member or meta record specified does not exist.
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member or AC that is not found.
	 */		
	@Override
	public void deleteAttachmentByOwnerReference(String accessControlGUID,
		String privateKeyString, String referenceGUID, String extraInfo)
		throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException
	{
		// The credential and argument checks sit outside the try, so only the remote call is
		// covered by the WebServiceException handler.
		PublishServiceInterface pi = getPublishServiceInterface(accessControlGUID, 
			privateKeyString);
		validateMustBeValid(null, "referenceGUID", referenceGUID);
		// Attachments are matched by their extraInfo text, so it must be non-blank.
		validateMustBeValid(null, "extraInfo", extraInfo);
		try
		{
			pi.deleteAttachmentByOwnerReference(accessControlGUID, referenceGUID, extraInfo);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
	}
	
	/**
	 * The local method to delete MetaRecords older than the given time value.
	 * @param accessControlGUID  The access control identifier for the PAC (NOT the one of the member).
	 * @param privateKeyString  The security key for the PAC's Member.
	 * @param memberGUID GUID of the Member.
	 * @param removeAllBeforeThisTime Last update of the MetaRecord of which you will delete.  
	 * @throws DCPIException  If there is a problem with the parameters or communicating with the remote service.
	 * @throws DCPISecurityException If the security credentials refer to a member or AC that is not found.
	 * @return MetaRecord and Collection GUIDs that were deleted.
	 */
	@Override
	public DeletedCollectionsAndRecordsClientVO deleteMetaRecordsAndCollectionsByUpdateTime(String accessControlGUID,
		String privateKeyString, String memberGUID, Long removeAllBeforeThisTime)
		throws DCPIException, DCPISecurityException
	{
		validateMustBeValid(null, "memberGUID", memberGUID);
		// The null test comes first so that unboxing in the comparison never sees null. Zero and
		// negative times are rejected as well, and 1 is the smallest value accepted.
		if (removeAllBeforeThisTime == null || removeAllBeforeThisTime < 1)
			throw new DCPIException(Reason.ILLEGAL_ARGUMENT, 
				"Time limiter cannot be blank and less than 1.");
		DeletedCollectionsAndRecordsClientVO result = null;
		try
		{
			PublishServiceInterface pi = getPublishServiceInterface(accessControlGUID, 
				privateKeyString);
			// The result lists the MetaRecord and Collection GUIDs the service removed.
			result = pi.deleteMetaRecordsAndCollectionsByUpdateTime(accessControlGUID, memberGUID, removeAllBeforeThisTime);
		} catch (WebServiceException ex) {
			DCPIException.wrapWebServiceException(ex);
		}
		return result;
	}
}
