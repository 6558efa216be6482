/*
 * Serves a JSON REST API under /ud/v1 for a discovery client. The endpoints search the catalog,
 * fetch MARC and per-site details, check permissions, read title details, validate users, place or
 * remove holds and build an OpenURL. Every endpoint follows the same order: check the OAuth2 token
 * with validateToken, look up the UniversalDiscoveryFacade and call one of its do* methods, then
 * pass the returned error code to throwUniversalDiscoveryExceptionIfNeeded, which turns any
 * nonzero code into a typed service exception. Only after a successful call do the to* translation
 * routines convert the facade's record objects into the provider API's value objects, using the
 * small mapping methods for search type, availability, copy status and material type. Nothing is
 * kept between requests except the static logger and the injected headers.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscovery856Record;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentReferenceRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryFountasRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryHoldVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLaunchParamsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLexileRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryMarcDataVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryOpenURLVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryPermissionsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderLocalCopyRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderOffsiteCopyRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderPermissionsRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderReadingProgramRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderResultRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderSiteDetailsRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoverySearchVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoverySiteMarcDataVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryTitleDetailsVO;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacadeBean;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.MockAASPTokenValidatorFactory;
import com.lanvalix.fsc.howk.provider.api.DocumentReference;
import com.lanvalix.fsc.howk.provider.api.LexileInfoVO_v3;
import com.lanvalix.fsc.howk.provider.api.LoginCredentialsVO;
import com.lanvalix.fsc.howk.provider.api.Provider856Link;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface;
import com.lanvalix.fsc.howk.provider.api.ProviderLocalCopyDetailsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderOffsiteCopyDetailsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderPermissionsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderQueryVO;
import com.lanvalix.fsc.howk.provider.api.ProviderReadingProgramVO;
import com.lanvalix.fsc.howk.provider.api.ProviderResultVO;
import com.lanvalix.fsc.howk.provider.api.ProviderSiteDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDHoldResult;
import com.lanvalix.fsc.howk.provider.api.UDLaunchParams;
import com.lanvalix.fsc.howk.provider.api.UDLaunchParams.UserType;
import com.lanvalix.fsc.howk.provider.api.UDMarcData;
import com.lanvalix.fsc.howk.provider.api.UDPermissions;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.UDSiteMarcInfo;
import com.lanvalix.fsc.howk.provider.api.UDTitleDetails;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.OneSearchRole;
import com.lanvalix.fsc.howk.provider.api.enums.ProviderCopyStatusSpecs;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.GZIP;

/**
 * Registered with JAX-RS both as a provider and as the root resource at /ud/v1. It implements
 * ProviderInterface, so each public endpoint overrides a method of that interface and its
 * signature must stay in step with it.
 */
@Provider
@Path( "/ud/v1" )
public class UniversalDiscoveryService implements ProviderInterface
{
	/**
	 * Static, so the static validateToken can log through it as well as the instance methods can.
	 */
	protected static Logger logger = Logger.getLogger( UniversalDiscoveryService.class );
    
    /**
     * Filled in by the JAX-RS runtime with the headers of the current request.
     */
    @Context
    protected HttpHeaders headers;

    /**
     * Turns a facade error code into a thrown exception; a code of 0 means success, and the method
     * then returns with no effect. Each endpoint calls it right after its facade call and before
     * any translation, so the to* routines only ever see results the facade reported as
     * successful.
     */
    protected void throwUniversalDiscoveryExceptionIfNeeded( int errorCode, String errorMessage ) throws UniversalDiscoveryServiceException
    {
        if ( errorCode != 0 )
        {
            // A nonzero code that no branch below matches, such as 17 or a negative value, stays
            // Unknown but is still thrown, since every nonzero code counts as an error.
            UniversalDiscoveryAPIErrorCode apiCode = UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.Unknown;
            if ( errorCode == 1 )
            {
                apiCode = UniversalDiscoveryAPIErrorCode.InvalidParameter;
            }
            else if ( errorCode == 2 || errorCode == 3 || errorCode == 4 )
            {
                // Three codes fold into one API code, so the forwarded errorMessage is the only
                // detail that tells 2, 3 and 4 apart for the client.
                apiCode = UniversalDiscoveryAPIErrorCode.InvalidLocation;
            }
            else if ( errorCode == 5 || errorCode == 6 || errorCode == 7 || errorCode == 12 )
            {
                // Likewise 5, 6, 7 and 12 all surface as InvalidUser; for example, a facade result
                // with code 12 throws InvalidUser carrying the facade's own message.
                apiCode = UniversalDiscoveryAPIErrorCode.InvalidUser;
            }
            else if ( errorCode == 8 )
            {
                apiCode = UniversalDiscoveryAPIErrorCode.SearchFailed;
            }
            else if ( errorCode == 9 )
            {
                apiCode = UniversalDiscoveryAPIErrorCode.InvalidSearchTerm;
            }
            else if ( errorCode == 10 )
            {
                apiCode = UniversalDiscoveryAPIErrorCode.InvalidDocument;
            }
            else if ( errorCode == 11 )
            {
                apiCode = UniversalDiscoveryAPIErrorCode.ErrorLoadingData;
            }
            else if ( errorCode == 13 )
            {
            	apiCode = UniversalDiscoveryAPIErrorCode.AddHoldFailure;
            }
            else if ( errorCode == 14 )
            {
            	apiCode = UniversalDiscoveryAPIErrorCode.RemoveHoldFailure;
            }
            else if(errorCode == 15)
            {
                apiCode = UniversalDiscoveryAPIErrorCode.RenewFailed;
            }
            else if(errorCode == 16)
            {
                apiCode = UniversalDiscoveryAPIErrorCode.InvalidKTSID;
            }

            // The facade's message is passed on unchanged as the exception text, whichever API
            // code was chosen.
            throw new UniversalDiscoveryServiceException( apiCode, errorMessage );
        }
    }

   
    /**
     * Maps the client's search type id to the internal search type by comparing it with getId() of
     * each API enum constant in turn. An id that matches none of them falls back to ALL rather
     * than failing, so an unknown type from a client quietly becomes a search over all fields.
     */
    UniversalDiscoverySpecs.SearchType destinySearchTypeForUniversalDiscoverySearchType( int searchTypeId )
    {
        // This default covers unmatched ids; the explicit ALL branch below only completes the list
        // of matches.
        UniversalDiscoverySpecs.SearchType retVal = UniversalDiscoverySpecs.SearchType.ALL;
        if ( searchTypeId == com.lanvalix.fsc.howk.provider.api.enums.SearchType.ALL.getId() )
        {
            retVal = UniversalDiscoverySpecs.SearchType.ALL;
        }
        else if ( searchTypeId == com.lanvalix.fsc.howk.provider.api.enums.SearchType.TITLE.getId() )
        {
            retVal = UniversalDiscoverySpecs.SearchType.TITLE;
        }
        else if ( searchTypeId == com.lanvalix.fsc.howk.provider.api.enums.SearchType.AUTHOR.getId() )
        {
            retVal = UniversalDiscoverySpecs.SearchType.AUTHOR;
        }
        else if ( searchTypeId == com.lanvalix.fsc.howk.provider.api.enums.SearchType.SUBJECT.getId() )
        {
            retVal = UniversalDiscoverySpecs.SearchType.SUBJECT;
        }
        else if ( searchTypeId == com.lanvalix.fsc.howk.provider.api.enums.SearchType.SERIES.getId() )
        {
            retVal = UniversalDiscoverySpecs.SearchType.SERIES;
        }
        else if ( searchTypeId == com.lanvalix.fsc.howk.provider.api.enums.SearchType.NOTES.getId() )
        {
            retVal = UniversalDiscoverySpecs.SearchType.NOTES;
        }
        else if ( searchTypeId == com.lanvalix.fsc.howk.provider.api.enums.SearchType.ISBN.getId() )
        {
            retVal = UniversalDiscoverySpecs.SearchType.ISBN;
        }
        else if ( searchTypeId == com.lanvalix.fsc.howk.provider.api.enums.SearchType.CURRTAG.getId() )
        {
            retVal = UniversalDiscoverySpecs.SearchType.CURRICULUM_TAG;
        }
        else if (searchTypeId == com.lanvalix.fsc.howk.provider.api.enums.SearchType.EBOOKS_RIBBON_V2.getId()){
            // search checks for this type after mapping and sends the facade an empty query string
            // whenever this branch is taken.
            retVal = UniversalDiscoverySpecs.SearchType.EBOOKS_RIBBON_V2;
        }
        return retVal;
    }

    /**
     * Maps a numeric availability status from the facade to the API's AvailabilityStatus. It is
     * used both for search hits and for title details, so a change here affects both responses.
     * For example, status 3 gives OUT, 5 gives UNLIMITED and -1 gives BLANK, while 0 or 6 fall
     * through to UNKNOWN.
     */
    protected AvailabilityStatus universalDiscoveryAvailabilityStatusForDestinyStatus( int status )
    {
        AvailabilityStatus retVal = AvailabilityStatus.UNKNOWN;
        switch ( status )
        {
            case 1:
                retVal = AvailabilityStatus.IN;
                break;

            case 5:
                retVal = AvailabilityStatus.UNLIMITED;
                break;

            // Codes 2, 3 and 4 share one result, so the client sees OUT without learning which of
            // the three codes applied.
            case 2:
            case 3:
            case 4:
                retVal = AvailabilityStatus.OUT;
                break;

            case -1:
                retVal = AvailabilityStatus.BLANK;
                break;

            default:
                retVal = AvailabilityStatus.UNKNOWN;
                break;
        }

        return retVal;
    }

    /**
     * Maps a copy's state code to the API copy status shown in the local and offsite copy lists of
     * the title details. A null code gives STATUS_UNKNOWN, and so does any code not listed, such
     * as 106 or 201.
     */
    protected ProviderCopyStatusSpecs universalDiscoveryCopyStatusForDestinyStatus( Long stateCode )
    {
        ProviderCopyStatusSpecs retVal = ProviderCopyStatusSpecs.STATUS_UNKNOWN; // default

        if ( stateCode != null )
        {
            // intValue keeps only the low 32 bits of the Long, so a code outside the int range is
            // matched on its truncated value.
            switch ( stateCode.intValue() )
            {
                case 0:
                    retVal = ProviderCopyStatusSpecs.STATUS_AVAILABLE;
                    break;

                case 100:
                    retVal = ProviderCopyStatusSpecs.STATUS_CHECKED_OUT;
                    break;

                case 101:
                    retVal = ProviderCopyStatusSpecs.STATUS_ON_HOLD;
                    break;

                case 102:
                    retVal = ProviderCopyStatusSpecs.STATUS_LOANED_OUT;
                    break;

                case 103:
                    retVal = ProviderCopyStatusSpecs.STATUS_ON_ORDER;
                    break;

                case 104:
                    retVal = ProviderCopyStatusSpecs.STATUS_OUT_FOR_REPAIRS;
                    break;

                case 105:
                    retVal = ProviderCopyStatusSpecs.STATUS_IN_TRANSIT;
                    break;

                case 200:
                    retVal = ProviderCopyStatusSpecs.STATUS_LOST;
                    break;

                default:
                    retVal = ProviderCopyStatusSpecs.STATUS_UNKNOWN;
                    break;

            }
        }

        return retVal;
    }
    
    /**
     * This method translates the Destiny material type to the Content Provider material type.
     * A subtype that is given but not recognized leaves the type unknown.
     */
    protected UDMaterialType universalDiscoveryMaterialTypeForDestinyMaterialType( int bibType,  Long bibSubTypeId, int resoldMaterialType, String ktsId )
    {
        // Stays UNKNOWN when the switch below has no case for bibType, for example 0 or 18.
        UDMaterialType retVal = UDMaterialType.UNKNOWN;

		// A resold material type other than -1 takes precedence, and bibType, subtype and ktsId
		// are then ignored. For example, resoldMaterialType 1 with bibType 2 gives the interactive
		// resold type, not a book type.
		if (resoldMaterialType != -1)
		{
			if (resoldMaterialType ==  0)
			{
				retVal = UDMaterialType.RESOLD_MATERIAL_TYPE_AUDIOBOOK;
			}
			else if (resoldMaterialType ==  1)
			{
				retVal = UDMaterialType.RESOLD_MATERIAL_TYPE_INTERACTIVE;
			}
			else
			{
				//any other resold material type
				retVal = UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA;
			}
		}
		else
		{
			// With no resold type, the result depends on bibType alone. For books, recordings,
			// film, computer files, serials and maps it also depends on the subtype id.
			switch ( bibType )
			{
				case 2: // book
					// A null subtype gives the generic BOOK; once a subtype is present, the
					// generic type is never chosen.
					if ( bibSubTypeId != null )
					{
						switch ( bibSubTypeId.intValue() )
						{
							case 137:
								retVal = UDMaterialType.BOOK_HARDCOVER;
								break;
							case 138:
								retVal = UDMaterialType.BOOK_PAPERBACK;
								break;
							case 139:
								retVal = UDMaterialType.BOOK_PICTURE_BOOK;
								break;
							case 140:
								retVal = UDMaterialType.BOOK_REFERENCE_DICTIONARY;
								break;
							case 141:
								retVal = UDMaterialType.BOOK_REFERENCE_ENCYCLOPEDIA;
								break;
							case 142:
								retVal = UDMaterialType.BOOK_REFERENCE_OTHER;
								break;
							case 143:
								retVal = UDMaterialType.BOOK_OTHER;
								break;
							case 154:
								retVal = UDMaterialType.BOOK_LARGE_PRINT;
								break;
							case 155:
								retVal = UDMaterialType.BOOK_BRAILLE;
								break;
						}
					}
					else
					{
						retVal = UDMaterialType.BOOK;
					}
					break;
				case 7: // kit
					retVal = UDMaterialType.KIT;
					break;
				case 6: // graphic
					retVal = UDMaterialType.GRAPHIC;
					break;
				case 17: // equipment
					retVal = UDMaterialType.EQUIPMENT;
					break;
				case 4: // ebook
					// The subtype id is ignored for e-books: only whether ktsId is empty picks
					// between the generic EBOOK and the e-book type kept for entries with a ktsId.
					if (StringHelper.isEmpty(ktsId))
					{
						retVal = UDMaterialType.EBOOK;
					}
					else 
					{
						retVal = UDMaterialType.LANVALIX_EBOOK;
					}
					break;
				case 12: // NetLibrary
					retVal = UDMaterialType.NETLIBRARY;
					break;
				case 1: // archive
					retVal = UDMaterialType.ARCHIVE;
					break;
				case 16: // non-musical recording
					// For non-musical recordings, ktsId matters only when no subtype is given;
					// with a subtype, even one not listed, ktsId is never checked.
					if ( bibSubTypeId != null )
					{
						switch ( bibSubTypeId.intValue() )
						{
							case 105:
								retVal = UDMaterialType.RECORDING_NON_MUSICAL_AUDIO_CASSETTE;
								break;
							case 106:
								retVal = UDMaterialType.RECORDING_NON_MUSICAL_COMPACT_DISC;
								break;
							case 107:
								retVal = UDMaterialType.RECORDING_NON_MUSICAL_DIGITAL_AUDIO_TAPE;
								break;
							case 108:
								retVal = UDMaterialType.RECORDING_NON_MUSICAL_DVD_A;
								break;
							case 109:
								retVal = UDMaterialType.RECORDING_NON_MUSICAL_MINIDISC;
								break;
							case 110:
								retVal = UDMaterialType.RECORDING_NON_MUSICAL_SUPER_AUDIO_CD;
								break;
							case 129:
								retVal = UDMaterialType.RECORDING_NON_MUSICAL_PODCAST;
								break;
							case 130:
								retVal = UDMaterialType.RECORDING_NON_MUSICAL_MP3;
								break;
							case 131:
								retVal = UDMaterialType.RECORDING_NON_MUSICAL_MP4;
								break;
							case 132:
								retVal = UDMaterialType.RECORDING_NON_MUSICAL_OTHER;
								break;
							case 153:
								retVal = UDMaterialType.RECORDING_NON_MUSICAL_PLAYAWAY;
								break;
						    case 161:
				                   // Subtype 161 selects GENERIC_AUDIO_BOOK_V4 from the subtype
				                   // alone, whatever ktsId holds.
				                   retVal = UDMaterialType.GENERIC_AUDIO_BOOK_V4;
				                   break;
						}
					}
					else if( StringHelper.isEmptyOrWhitespace(ktsId) == false)
					{
					    //Without a subtype, a KTS Id identifies a Lanvalix audio book
						retVal = UDMaterialType.LANVALIX_AUDIO_BOOK;
						// This break leaves the switch exactly as the break after the else would,
						// so both paths end the case the same way.
						break;
					}
					else
					{
						retVal = UDMaterialType.RECORDING_NON_MUSICAL;
					}
					break;
				case 14: // musical recording
					// Each subtype switch only knows its own ids. For example, 117 gives
					// RECORDING_MUSICAL_AUDIO_CASSETTE here, but under bibType 5 the same id gives
					// UNKNOWN.
					if ( bibSubTypeId != null )
					{
						switch ( bibSubTypeId.intValue() )
						{
							case 117:
								retVal = UDMaterialType.RECORDING_MUSICAL_AUDIO_CASSETTE;
								break;
							case 118:
								retVal = UDMaterialType.RECORDING_MUSICAL_COMPACT_DISC;
								break;
							case 119:
								retVal = UDMaterialType.RECORDING_MUSICAL_DIGITAL_AUDIO_TAPE;
								break;
							case 120:
								retVal = UDMaterialType.RECORDING_MUSICAL_DVD_A;
								break;
							case 121:
								retVal = UDMaterialType.RECORDING_MUSICAL_MINIDISC;
								break;
							case 122:
								retVal = UDMaterialType.RECORDING_MUSICAL_SUPER_AUDIO_CD;
								break;
							case 133:
								retVal = UDMaterialType.RECORDING_MUSICAL_PODCAST;
								break;
							case 134:
								retVal = UDMaterialType.RECORDING_MUSICAL_MP3;
								break;
							case 135:
								retVal = UDMaterialType.RECORDING_MUSICAL_MP4;
								break;
							case 136:
								retVal = UDMaterialType.RECORDING_MUSICAL_OTHER;
								break;
						}
					}
					else
					{
						retVal = UDMaterialType.RECORDING_MUSICAL;
					}
					break;
				case 11: // music
					retVal = UDMaterialType.MUSIC;
					break;
				case 5: // film
					// Film subtypes are 111 to 116, 124 to 128 and 158 to 160, so an id such as
					// 123, which is a computer subtype, yields UNKNOWN when paired with bibType 5.
					if ( bibSubTypeId != null )
					{
						switch ( bibSubTypeId.intValue() )
						{
							case 111:
								retVal = UDMaterialType.FILM_BLURAY_DISC;
								break;
							case 112:
								retVal = UDMaterialType.FILM_DVD;
								break;
							case 113:
								retVal = UDMaterialType.FILM_FILMSTRIP;
								break;
							case 114:
								retVal = UDMaterialType.FILM_HD_DVD;
								break;
							case 115:
								retVal = UDMaterialType.FILM_VHS;
								break;
							case 116:
								retVal = UDMaterialType.FILM_VIDEO_CD;
								break;
							case 124:
								retVal = UDMaterialType.FILM_FILM;
								break;
							case 125:
								retVal = UDMaterialType.FILM_SONY_PRODATA;
								break;
							case 126:
								retVal = UDMaterialType.FILM_TRANSPARENCY;
								break;
							case 127:
								retVal = UDMaterialType.FILM_VIDCAST;
								break;
							case 128:
								retVal = UDMaterialType.FILM_OTHER;
								break;
							case 158:
								retVal = UDMaterialType.FILM_PLAYAWAY_VIEW;
								break;
							case 159:
								retVal = UDMaterialType.FILM_STREAMING_VIDEO;
								break;
							case 160:
                                retVal = UDMaterialType.FILM_PODCAST;
                                break;
						}
					}
					else
					{
						retVal = UDMaterialType.FILM;
					}
					break;
				case 3: // computer
					// Subtype 157 gives COMPUTER_INTERACTIVE_MULTIMEDIA, the same value the resold
					// branch returns for unlisted resold types, so the client cannot tell these
					// two sources apart.
					if ( bibSubTypeId != null )
					{
						switch ( bibSubTypeId.intValue() )
						{
							case 101:
								retVal = UDMaterialType.COMPUTER_ARCHIVE;
								break;
							case 102:
								retVal = UDMaterialType.COMPUTER_DOCUMENT;
								break;
							case 103:
								retVal = UDMaterialType.COMPUTER_EXECUTABLE;
								break;
							case 104:
								retVal = UDMaterialType.COMPUTER_MEDIA_FILE;
								break;
							case 123:
								retVal = UDMaterialType.COMPUTER_OTHER;
								break;
							case 156:
								retVal = UDMaterialType.COMPUTER_GAME;
								break;
							case 157:
								retVal = UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA;
								break;
						}
					}
					else
					{
						retVal = UDMaterialType.COMPUTER;
					}
					break;
				case 13: // object
					retVal = UDMaterialType.OBJECT;
					break;
				case 15: // serial
					// Serials follow the same pattern as the other subtype-aware kinds: listed ids
					// 148 to 151 pick a specific type, and a null subtype picks the generic
					// SERIAL.
					if ( bibSubTypeId != null )
					{
						switch ( bibSubTypeId.intValue() )
						{
							case 148:
								retVal = UDMaterialType.SERIAL_JOURNAL;
								break;
							case 149:
								retVal = UDMaterialType.SERIAL_MAGAZINE;
								break;
							case 150:
								retVal = UDMaterialType.SERIAL_NEWSPAPER;
								break;
							case 151:
								retVal = UDMaterialType.SERIAL_OTHER;
								break;
						}
					}
					else
					{
						retVal = UDMaterialType.SERIAL;
					}
					break;
				case 10: // mixed
					retVal = UDMaterialType.MIXED;
					break;
				case 8: // language
					retVal = UDMaterialType.LANGUAGE;
					break;
				case 9: // map
					if ( bibSubTypeId != null )
					{
						switch ( bibSubTypeId.intValue() )
						{
							case 144:
								retVal = UDMaterialType.MAP_MAPS;
								break;
							case 145:
								retVal = UDMaterialType.MAP_GLOBES;
								break;
							case 146:
								retVal = UDMaterialType.MAP_ATLASES;
								break;
							case 147:
								retVal = UDMaterialType.MAP_OTHER;
								break;
						}
					}
					else
					{
						retVal = UDMaterialType.MAP;
					}
					break;
			}
			
		}

        return retVal;
    }
    
    
    /**
     * Checks the OAuth2 access token sent with each request and throws InvalidAASPToken unless the
     * token can be confirmed; it returns normally only on success. With a mock validator installed
     * it skips all remote checks. Otherwise it resolves the district for locationID, finds that
     * district's registration, asks the OAuth2 service for the token's state, and requires both a
     * valid state and a consumer id that matches the app id of the discovery endpoint.
     */
    static void validateToken(String locationID, String token) throws UniversalDiscoveryServiceException
    {
    	// The facade is needed only to resolve the district context from locationID further down.
    	UniversalDiscoveryFacade facade = (UniversalDiscoveryFacade) EJBFactory.lookup( UniversalDiscoveryFacadeBean.class );
    	if (MockAASPTokenValidatorFactory.isMockTokenValidatorInstalled())
    	{
    		// Under the mock validator only the exact token string VALID_TOKEN passes; any other
    		// value, including a null token, is rejected.
    		if ( "VALID_TOKEN".equals(token)== false )
    		{
    			throw new UniversalDiscoveryServiceException( UniversalDiscoveryAPIErrorCode.InvalidAASPToken,"Forced token validation exception" );
    		}
    	}
    	else
    	{       
    		
    		// Starts as invalid, so every path that does not reach the matching-consumer case ends
    		// in rejection.
    		boolean isInvalidToken = true;  //invalid by default
    		String invalidErrorMessage = null;
    		
    		Oauth2ServiceInterface oAuth2Service = AaspClientFactory.getOAuth2Service();
    		AaspHelperFacade aaspHelperFacade = (AaspHelperFacade) EJBFactory.lookup( AaspHelperFacadeBean.class );
    		
    		//tokens cannot be validated, and are rejected, when no OAuth2 service is available
    		if (oAuth2Service == null)
    		{
    			invalidErrorMessage = "Cannot validate token because no OAuth2 service is available";
    			logger.error(invalidErrorMessage);
    			// Thrown straight away, outside the try below, so this case does not go through
    			// the shared logging at the end and logs its own message just before.
    			throw new UniversalDiscoveryServiceException( UniversalDiscoveryAPIErrorCode.InvalidAASPToken,invalidErrorMessage);
    		}
    		else
    		{
    			try 
    			{
    				RegistrationInfo regInfo = null;
    				
    		    	// The district is taken from the location when the facade can resolve it; the
    		    	// registration, and with it the app id used for the token check, is looked up
    		    	// by that district's context name.
    		    	DistrictContext districtContext = facade.doRetrieveDistrictContext(locationID);
    		    	
    		    	if (districtContext == null)
    		    	{
    		    		//Fall back on the district of the current context
    					ContextManager contextManager = ContextManager.getContextManager();
    					districtContext = contextManager.getDistrictContext(UserContext.getMyContextName());
    		    	}
    		    	
    		    	// If the district is still null here, getContextName throws, and the generic
    		    	// catch below turns that into the same InvalidAASPToken rejection.
    		    	regInfo = aaspHelperFacade.lookupRegistration(districtContext.getContextName());
    		    
    		    		
    		    	if (regInfo == null)
    		    	{
    		    		invalidErrorMessage = "Cannot validate token because district is not registered with AASP yet.  Context: " + districtContext.getContextName();
    					isInvalidToken = true;
    		    	}
    		    	else
    		    	{	  
    		    			
    		    		// The token state is requested under the app id of the district's
    		    		// registration, so which registration is found decides how the token is
    		    		// judged.
    		    		TokenState tokenState = oAuth2Service.getAccessTokenState(regInfo.getAppId(), token );
    					
    		    		// Only the exact lowercase state string valid is accepted; any other state
    		    		// is named in the error message.
    		    		if ("valid".equals(tokenState.getTokenState())) 
    					{
    		    			ServiceEndpointInfo serviceEndpoint = aaspHelperFacade.lookupUniversalDiscoveryEndpoint();
    		    			if (serviceEndpoint == null)
    		    			{
    		    				invalidErrorMessage = "Universal Discovery service count not be found.  Context: " + districtContext.getContextName();
    		    				isInvalidToken = true;
    		    			}
    		    			else
    		    			{
	    		    			// The token must have been issued to the same consumer as the
	    		    			// registered discovery endpoint. The comparison ignores case, so
	    		    			// APP1 and app1 match.
	    		    			String expectedAppId = serviceEndpoint.getAppId();
	    		    			String receivedAppId = tokenState.getConsumerId();
	    		    			
	    		    			if (expectedAppId.equalsIgnoreCase(receivedAppId) == false)
	    		    			{
	    		    				invalidErrorMessage = "Consumer Identifer " + receivedAppId + " does not match Universal Discovery appId " + expectedAppId +
	    		    						". Cotext: " + districtContext.getContextName();
	    		    				isInvalidToken = true;
	    		    			}
	    		    			else
	    		    			{
	    		    						
	    		    				// The only assignment that accepts the token; every other path
	    		    				// leaves isInvalidToken true.
	    		    				isInvalidToken = false;
	    		    			}
    		    			}
    		    			
						}
						else
						{
	    		    		invalidErrorMessage = "Aasp token validation returned " + tokenState.getTokenState() + " TokenState";
	    					isInvalidToken = true;
						}
    		    	}
		                			
		        } 
    			catch (ServiceException ex) 
    			{
    				// Failures from the OAuth2 service are logged with their stack trace and then
    				// treated as an invalid token instead of being passed on.
    				logger.error("Caught ServiceException", ex);
    				invalidErrorMessage = "Caught ServiceException, ex:" + ex.getMessage();
    				isInvalidToken = true;
    			}
    			catch (Exception ex) 
    			{
    				// Any other exception, such as one from a failed lookup, is handled the same
    				// way, so callers only ever see InvalidAASPToken from this method.
    				logger.error("Caught Exception", ex);
    				invalidErrorMessage = "Caught Exception, ex:" + ex.getMessage();
    				isInvalidToken = true;
    			}
				
				// All rejection paths inside the try meet here, so each is logged once with its
				// own message before the exception is thrown.
				if (isInvalidToken)
				{
					logger.error(invalidErrorMessage);
					throw new UniversalDiscoveryServiceException( UniversalDiscoveryAPIErrorCode.InvalidAASPToken,invalidErrorMessage);
				}    		
        	}
    	}
    }
    
    
    /**
     * Returns the launch parameters for a user at a location. The token check comes first, then
     * the facade's error code is checked before translation, so an invalid user or location
     * reaches the client as an exception and not as empty parameters.
     */
    @Override
    @GET
    @Path( "/launchUDparams/{userGuid}/{locationID}" )
    @Consumes( { MediaType.APPLICATION_JSON } )
    @Produces( { MediaType.APPLICATION_JSON } )
    @GZIP
    public UDLaunchParams launchUDparams( @PathParam( "userGuid" ) String userGuid,
                                          @PathParam( "locationID" ) String locationID,
                                          @QueryParam( "token" ) String token ) throws UniversalDiscoveryServiceException
    {
        validateToken(locationID, token);
        UniversalDiscoveryFacade facade = (UniversalDiscoveryFacade) EJBFactory.lookup( UniversalDiscoveryFacadeBean.class );

        UniversalDiscoveryLaunchParamsVO resultVO = facade.doRetrieveLaunchParams(locationID, userGuid);
        // For example, a facade code of 5 throws InvalidUser here, and toUDLaunchParams is never
        // reached.
        throwUniversalDiscoveryExceptionIfNeeded( resultVO.getErrorCode(), resultVO.getErrorMessage() );
        
        return toUDLaunchParams( resultVO );

    }
            
    /**
     * Runs a catalog search and returns document references, each with a relevance and an
     * availability status but no record data.
     */
    @Override
    @POST
    @Path( "/search/{userGuid}/{locationID}" )
    @Consumes( { MediaType.APPLICATION_JSON } )
    @Produces( { MediaType.APPLICATION_JSON } )
    @GZIP
    public UDSearchResult search( ProviderQueryVO queryVO,
                                  @PathParam( "userGuid" ) String userGuid,
                                  @PathParam( "locationID" ) String locationID,
                                  @QueryParam( "token" ) String token ) throws UniversalDiscoveryServiceException
    {
        // Every endpoint begins with this call, so an invalid token stops the request before any
        // of the endpoint's own facade calls run.
        validateToken(locationID, token);
        
        UDSearchResult result = new UDSearchResult();

        UniversalDiscoveryFacade facade = (UniversalDiscoveryFacade) EJBFactory.lookup( UniversalDiscoveryFacadeBean.class );
        
        // The API search type is translated first because the facade expects the internal enum; an
        // unrecognized id searches ALL.
        UniversalDiscoverySpecs.SearchType searchType = destinySearchTypeForUniversalDiscoverySearchType( queryVO.getSearchType().getId() );
        // For the e-book ribbon, the client's query string is replaced by an empty string, so that
        // result depends only on location, user and search type.
        UniversalDiscoverySearchVO resultVO = facade.doSearch(locationID,  userGuid, searchType, (searchType == UniversalDiscoverySpecs.SearchType.EBOOKS_RIBBON_V2) ? "" :  queryVO.getQueryString());
        throwUniversalDiscoveryExceptionIfNeeded( resultVO.getErrorCode(), resultVO.getErrorMessage() );
        
        // A null reference list from the facade becomes an empty list in the response.
        result.setDocumentReferences( toUDDocumentReferenceList( resultVO.getDocumentReferenceRecordList() ) );

        return result;
    }

    /**
     * Fetches MARC data for a list of documents. Unlike the other endpoints, locationID arrives as
     * a query parameter and no user GUID is taken, so the facade call gets only the location and
     * the documents.
     */
    @Override
    @POST
    @Path( "/marc" )
    @Consumes( { MediaType.APPLICATION_JSON } )
    @Produces( { MediaType.APPLICATION_JSON } )
    @GZIP
    public UDMarcData retrieveMarcRecord( UDDocumentListVO inParams,
                                          @QueryParam( "locationID" ) String locationID,
                                          @QueryParam( "token" ) String token ) throws UniversalDiscoveryServiceException
    {
        // The token is checked against the district resolved from this query parameter; if the
        // facade cannot resolve it, validateToken falls back to the current context's district.
        validateToken(locationID, token);
        
        UDMarcData result = new UDMarcData();

        UniversalDiscoveryFacade facade = (UniversalDiscoveryFacade) EJBFactory.lookup( UniversalDiscoveryFacadeBean.class );
        
       
        UniversalDiscoveryMarcDataVO resultVO = facade.doRetrieveMarcRecord(locationID, inParams.getDocumentList());
        throwUniversalDiscoveryExceptionIfNeeded( resultVO.getErrorCode(), resultVO.getErrorMessage() );
        
        result.setProviderResultVOs( toUDProviderResultVOList(resultVO.getProviderResultRecordList()) );
        // The facade's exception list is copied into the response beside the results rather than
        // raised, so it reaches the client even when the overall error code is 0.
        result.setExceptionList(resultVO.getExceptionList());

        return result;
    }
    
    /**
     * Fetches per-site details for a list of documents for one user at one location.
     */
    @Override
    @POST
    @Path( "/siteMarc/{userGuid}/{locationID}" )
    @Consumes( { MediaType.APPLICATION_JSON } )
    @Produces( { MediaType.APPLICATION_JSON } )
    @GZIP
    public UDSiteMarcInfo retrieveMarcRecordSiteInfo( UDDocumentListVO inParams,
                                                      @PathParam( "userGuid" ) String userGuid,
                                                      @PathParam( "locationID" ) String locationID,
                                                      @QueryParam( "token" ) String token) throws UniversalDiscoveryServiceException
    {
        validateToken(locationID, token);
        
        UDSiteMarcInfo result = new UDSiteMarcInfo();

        UniversalDiscoveryFacade facade = (UniversalDiscoveryFacade) EJBFactory.lookup( UniversalDiscoveryFacadeBean.class );
        
        // Both the document list and the client's cache version list are forwarded; each
        // translated result then carries the facade's cache version and unmodified flag.
        UniversalDiscoverySiteMarcDataVO resultVO = facade.doRetrieveMarcRecordSiteInfo(locationID, userGuid, inParams.getDocumentList(), inParams.getCacheVersionList_v5());
        throwUniversalDiscoveryExceptionIfNeeded( resultVO.getErrorCode(), resultVO.getErrorMessage() );
        
        result.setProviderSiteDetailsVOs( toUDProviderSiteVOList(resultVO.getProviderSiteDetailsRecordList()) );
        result.setExceptionList(resultVO.getExceptionList());

        return result;
    }
    
    
    /**
     * Returns per-document permissions for this user; in the translated VOs, hold, remove-hold and
     * open come from the facade, while checkout and checkin are always false.
     */
    @Override
    @POST
    @Path( "/permissions/{userGuid}/{locationID}" )
    @Consumes( { MediaType.APPLICATION_JSON } )
    @Produces( { MediaType.APPLICATION_JSON } )
    @GZIP
    public UDPermissions retrievePermissions( UDDocumentListVO inParams,
                                              @PathParam( "userGuid" ) String userGuid,
                                              @PathParam( "locationID" ) String locationID,
                                              @QueryParam( "token" ) String token ) throws UniversalDiscoveryServiceException
    {
        validateToken(locationID, token);
        
        UDPermissions result = new UDPermissions();

        UniversalDiscoveryFacade facade = (UniversalDiscoveryFacade) EJBFactory.lookup( UniversalDiscoveryFacadeBean.class );
        
        UniversalDiscoveryPermissionsVO resultVO = facade.doRetrievePermissions(locationID, userGuid, inParams.getDocumentList());
        throwUniversalDiscoveryExceptionIfNeeded( resultVO.getErrorCode(), resultVO.getErrorMessage() );
        
        result.setProviderPermissionsVOs( toUDProviderPermissionsVOList(resultVO.getProviderPermissionsRecordList()) );
        result.setExceptionList(resultVO.getExceptionList());

        return result;
    }
    

    /**
     * Returns local and offsite copies, awards, permissions, curriculum tags, 856 links and
     * availability for one document.
     */
    @Override
    @GET
    @Path( "/titleDetails/{userGuid}/{locationID}/{documentID}" )
    @Produces( { MediaType.APPLICATION_JSON } )
    @GZIP
    public UDTitleDetails retrieveTitleDetails( @PathParam( "userGuid" ) String userGuid,
                                                @PathParam( "locationID" ) String  locationID,
                                                @PathParam( "documentID" ) String  documentID,
                                                @QueryParam( "token" ) String token ) throws UniversalDiscoveryServiceException
    {
        validateToken(locationID, token);
        
        UniversalDiscoveryFacade facade = (UniversalDiscoveryFacade) EJBFactory.lookup( UniversalDiscoveryFacadeBean.class );
        
           
        UniversalDiscoveryTitleDetailsVO resultVO = facade.doRetrieveTitleDetails(locationID, userGuid, documentID);
      
        throwUniversalDiscoveryExceptionIfNeeded( resultVO.getErrorCode(), resultVO.getErrorMessage() );
 
        
        return toUDTitleDetails( resultVO );
    }



	/**
	 * Checks a username and password at a location and, on success, returns launch parameters
	 * built by the same translation that launchUDparams uses.
	 */
	@Override
	@POST
	@Path( "/user/{locationID}" )
	@Consumes( { MediaType.APPLICATION_JSON } )
	@Produces( { MediaType.APPLICATION_JSON } )
	@GZIP
	public UDLaunchParams validateUser( LoginCredentialsVO credentials,
                                        @PathParam( "locationID" ) String locationID,
                                        @QueryParam( "token" ) String token ) throws UniversalDiscoveryServiceException
	{
        validateToken(locationID, token);
        
        UniversalDiscoveryFacade facade = (UniversalDiscoveryFacade) EJBFactory.lookup( UniversalDiscoveryFacadeBean.class );
        // The credentials go to the facade as given; apart from the token check, this class does
        // no validation of its own.
        UniversalDiscoveryLaunchParamsVO resultVO = facade.doValidateUser(locationID, credentials.getUsername(), credentials.getPassword());
        
        throwUniversalDiscoveryExceptionIfNeeded(resultVO.getErrorCode(), resultVO.getErrorMessage());
        
        return toUDLaunchParams( resultVO );
        
	}



	/**
	 * Places a hold for the user on a document over HTTP PUT. Facade code 13 is the one mapped to
	 * AddHoldFailure; on success, the result carries the facade's message and the permissions
	 * record it returned.
	 */
	@Override
	@PUT
	@Path( "/addHold/{userGuid}/{locationID}/{documentID}" )
	@Produces( { MediaType.APPLICATION_JSON } )
	@GZIP
	public UDHoldResult addHold( @PathParam( "userGuid" ) String userGuid,
                                 @PathParam( "locationID" ) String  locationID,
                                 @PathParam( "documentID" ) String  documentID,
                                 @QueryParam( "token" ) String token ) throws UniversalDiscoveryServiceException
	{
        validateToken(locationID, token);
        
        UniversalDiscoveryFacade facade = (UniversalDiscoveryFacade) EJBFactory.lookup( UniversalDiscoveryFacadeBean.class );
        // locationID comes first in the facade call, before userGuid, although it comes second in
        // the URL path.
        UniversalDiscoveryHoldVO resultVO = facade.doAddHold(locationID , userGuid, documentID);
        throwUniversalDiscoveryExceptionIfNeeded( resultVO.getErrorCode(), resultVO.getErrorMessage() );
        
        return toUDHoldResult( resultVO );

	}



	/**
	 * Removes a hold over HTTP DELETE and is shaped like addHold; here facade code 14 maps to
	 * RemoveHoldFailure.
	 */
	@Override
	@DELETE
	@Path( "/removeHold/{userGuid}/{locationID}/{documentID}" )
	@Produces( { MediaType.APPLICATION_JSON } )
	@GZIP
	public UDHoldResult removeHold( @PathParam( "userGuid" ) String userGuid,
                                    @PathParam( "locationID" ) String  locationID,
                                    @PathParam( "documentID" ) String  documentID,
                                    @QueryParam( "token" ) String token ) throws UniversalDiscoveryServiceException
	{ 	
        validateToken(locationID, token);
        
        UniversalDiscoveryFacade facade = (UniversalDiscoveryFacade) EJBFactory.lookup( UniversalDiscoveryFacadeBean.class );
        UniversalDiscoveryHoldVO resultVO = facade.doRemoveHold(locationID , userGuid, documentID);
        throwUniversalDiscoveryExceptionIfNeeded( resultVO.getErrorCode(), resultVO.getErrorMessage() );
        
        return toUDHoldResult( resultVO );
	}
    
    /**
     * Returns the OpenURL as plain text rather than JSON, and unlike the other endpoints it has no
     * GZIP annotation on the response.
     */
    @Override
    @GET
    @Path( "/openURL/{userGuid}/{locationID}/{documentID}" )
    @Produces( { MediaType.TEXT_PLAIN } )
    public String getOpenURL( @PathParam( "userGuid" ) String userGuid,
                              @PathParam( "locationID" ) String  locationID,
                              @PathParam( "documentID" ) String  documentID,
                              @QueryParam( "token" ) String token) 
       throws UniversalDiscoveryServiceException
    {
        validateToken(locationID, token);
        
        UniversalDiscoveryFacade facade = (UniversalDiscoveryFacade) EJBFactory.lookup( UniversalDiscoveryFacadeBean.class );
        
        UniversalDiscoveryOpenURLVO resultVO = facade.doGetOpenURL(locationID,userGuid, documentID);
        throwUniversalDiscoveryExceptionIfNeeded( resultVO.getErrorCode(), resultVO.getErrorMessage() );
        
        // The URL is returned exactly as the facade built it; no translation routine is involved
        // for a single string.
        return resultVO.getUrl();                
    }

    /*
     * O B J E C T   T R A N S L A T I O N   R O U T I N E S
     */


	UDLaunchParams toUDLaunchParams(UniversalDiscoveryLaunchParamsVO launchParams)
	{
	    // Builds the API launch parameters from the facade VO; a null VO gives a
	    // default-constructed UDLaunchParams rather than null, so callers never get null back.
	    UDLaunchParams retVal = null;
	    
		if (launchParams != null)
		{
		    boolean loggedInUser = launchParams.isLoggedInUser();
		    // Whether the user is logged in decides both the user type here and the role below.
		    UserType userType = loggedInUser ? UserType.Account : UserType.Guest;
		    
		    
		    //Guests keep the guest role; logged-in users are staff (role 1) or students
		    OneSearchRole oneSearchRole = OneSearchRole.GUEST;
		    if(loggedInUser)
		    {
		        // Example: a logged-in user with role 1 becomes STAFF, one with role 0 or 2
		        // becomes STUDENT, and a guest stays GUEST whatever role the VO carries.
		        oneSearchRole = (launchParams.getOneSearchRole() == 1) ? OneSearchRole.STAFF : OneSearchRole.STUDENT;
		    }
		    
		    // The constructor takes every value by position and many neighbouring arguments are
		    // booleans, so swapping two of them would still compile but send the wrong flags; the
		    // order must match UDLaunchParams exactly.
		    retVal = new UDLaunchParams( launchParams.getUserGUID(), launchParams.getFirstName(), launchParams.getLastName(), 
		                                      launchParams.getUsername(), launchParams.getPatronType(),
		                                      oneSearchRole, launchParams.getSiteCustomerNumber(), 
		                                      launchParams.getDistrictCustomerNumber(), launchParams.getSiteName(), 
		                                      launchParams.getLocationID(), 
		                                      launchParams.isHasAwards(), 
		                                      launchParams.isHasTitlepeek(), launchParams.isHasWPESubscription(),
		                                      launchParams.isHasOneSearchSubscription(), 
		                                      userType, 
		                                      launchParams.getLanvalixShelfSiteID(),
		                                      launchParams.isCanExitUniversalDiscovery(), 
		                                      launchParams.isGuestCanSearch(),
		                                      launchParams.isShowCurriculumTags(),
		                                      launchParams.getLocaleIdentifier_v2(), 
		                                      launchParams.getScopeKey_v2(),
		                                      launchParams.isCanAccessCheckoutHistory_v4(),
		                                      launchParams.isCanShowExportToEasyBib_v4(),
		                                      launchParams.isCanUserSearch_v4(),
		                                      launchParams.isShelfAdmin_v6(),
		                                      launchParams.isCanDisplayRLandIL_v8(),
		                                      launchParams.isCanDisplayAR_v8(),
		                                      launchParams.isCanDisplayRC_v8(),
		                                      launchParams.isCanDisplayLexile_v8(), 
		                                      launchParams.isCanDisplayFountas_v8(),
		                                      launchParams.isCanAccessOerContent_v11(),
		                                      launchParams.isCanAccessBiblionasium_v11());
		}
		else
		{
		    retVal = new UDLaunchParams();
		}
		
		return retVal;
	}




	/**
	 * Turns search hits into API document references, mapping each hit's numeric availability
	 * through universalDiscoveryAvailabilityStatusForDestinyStatus. A null input gives an empty
	 * list, and the output keeps the input order.
	 */
	List<DocumentReference> toUDDocumentReferenceList(List<UniversalDiscoveryDocumentReferenceRecord> records)
	{
		List<DocumentReference> retVal = new ArrayList<DocumentReference>();
		
		if ((records != null))
		{
			for(UniversalDiscoveryDocumentReferenceRecord record : records)
			{
				AvailabilityStatus availabilityStatus = AvailabilityStatus.UNKNOWN;
				
				availabilityStatus = universalDiscoveryAvailabilityStatusForDestinyStatus( record.getAvailabilityStatus() );
				
				DocumentReference docRef = new DocumentReference( record.getDocumentID(), record.getRelevance(), availabilityStatus);
				// The app primary key is not a constructor argument, so it is set separately on
				// each reference.
				docRef.setAppPrimaryKey(record.getAppPrimaryKey());
				retVal.add(docRef);
			}
		}
		
		return retVal;
	}
	

    /**
     * Copies document id and MARC data one to one; a null input list gives an empty list, so the
     * response never has a null result list.
     */
    List<ProviderResultVO> toUDProviderResultVOList(List<UniversalDiscoveryProviderResultRecord> from)
    {
        List<ProviderResultVO> retVal = new ArrayList<ProviderResultVO>();
        
        if ((from != null))
        {
            for(UniversalDiscoveryProviderResultRecord record : from)
            {
                ProviderResultVO vo = new ProviderResultVO();
                vo.setDocumentID(record.getDocumentID());
                vo.setMarcData(record.getMarcData());
                
                retVal.add(vo);
            }
        }
        
        return retVal;
    }
    
    
	/**
	 * Builds per-site detail VOs. It copies the plain fields, derives the material type, and
	 * converts each nested list, replacing a null nested list with an empty one so the client
	 * always receives lists.
	 */
	List<ProviderSiteDetailsVO> toUDProviderSiteVOList(List<UniversalDiscoveryProviderSiteDetailsRecord> from)
	{
		List<ProviderSiteDetailsVO> retVal = new ArrayList<ProviderSiteDetailsVO>();
		
		if ((from != null))
		{
			for(UniversalDiscoveryProviderSiteDetailsRecord record : from)
			{
				ProviderSiteDetailsVO vo = new ProviderSiteDetailsVO();
				vo.setDocumentID(record.getDocumentID());
		        vo.setLocationID(record.getLocationID());
		        vo.setBestCallNumber(record.getBestCallNumber());
		        vo.setCopyLocation(record.getCopyLocation());
		        vo.setFlrId(record.getFlrId());
		        vo.setKtsId(record.getKtsId());
                // For example, bibType 5 with subtype 112 and resold type -1 gives FILM_DVD, while
                // the same record with resold type 0 gives the resold audiobook type.
                vo.setMaterialType(universalDiscoveryMaterialTypeForDestinyMaterialType(record.getBibType(), record.getBibSubTypeID(), record.getResoldMaterialType(), record.getKtsId()));
		        
		        // The lists for setAcceleratedReader and setReadingCounts use the same VO type and
		        // are filled field by field in the same way: interest level, points, quiz number
		        // and reading level.
		        List<ProviderReadingProgramVO> arList = new ArrayList<ProviderReadingProgramVO>();
		        List<UniversalDiscoveryProviderReadingProgramRecord> arRecords = record.getAcceleratedReaderRecordList();
                if ((arRecords != null))
                {
                    for(UniversalDiscoveryProviderReadingProgramRecord arRecord : arRecords)
                    {
                        ProviderReadingProgramVO arVo = new ProviderReadingProgramVO();
                        arVo.setInterestLevel(arRecord.getInterestLevel());
                        arVo.setPoints(arRecord.getPoints());
                        arVo.setQuizNumber(arRecord.getQuizNumber());
                        arVo.setReadingLevel(arRecord.getReadingLevel());
                        arList.add(arVo);
                    }
                }
                vo.setAcceleratedReader(arList);
                
		        List<ProviderReadingProgramVO> rpList = new ArrayList<ProviderReadingProgramVO>();
		        List<UniversalDiscoveryProviderReadingProgramRecord> rpRecords = record.getReadingCountsRecordList();
                if ((rpRecords != null))
                {
                    for(UniversalDiscoveryProviderReadingProgramRecord rpRecord : rpRecords)
                    {
                        ProviderReadingProgramVO rpVo = new ProviderReadingProgramVO();
                        rpVo.setInterestLevel(rpRecord.getInterestLevel());
                        rpVo.setPoints(rpRecord.getPoints());
                        rpVo.setQuizNumber(rpRecord.getQuizNumber());
                        rpVo.setReadingLevel(rpRecord.getReadingLevel());
                        rpList.add(rpVo);
                    }
                }
                vo.setReadingCounts(rpList);
		        
		        // A null subject or site name list is swapped for a new empty list; a non-null one
		        // is passed to the VO as returned by the record.
		        List<String> subjectList = record.getSubjectList();
		        if (subjectList == null){ subjectList = new ArrayList<String>();}
		        vo.setSubjects(subjectList);
		        
		        List<String> siteNamesList = record.getSiteNamesList();
		        if (siteNamesList == null){ siteNamesList = new ArrayList<String>();}
		        vo.setSiteNames(siteNamesList);
		        
		        vo.setAcquisitionDate_v2( record.getAcquisitionDate_v2() );
		        
		        // Only the level string of each Fountas record is kept in the output list.
		        List<String> fountasLevelList = new ArrayList<String>();
		        List<UniversalDiscoveryFountasRecord> fountasLevels = record.getFountasRecordList_v3();
		        if(fountasLevels != null)
		        {
		            for(UniversalDiscoveryFountasRecord fountasRecord : fountasLevels)
		            {
		                fountasLevelList.add(fountasRecord.getLevel());
		            }
		        }
		        
		        List<LexileInfoVO_v3> lexileInfoList = new ArrayList<LexileInfoVO_v3>();
		        List<UniversalDiscoveryLexileRecord> lexileRecords = record.getLexileRecordList_v3();
		        if(lexileRecords != null)
		        {
		            for(UniversalDiscoveryLexileRecord lexileRecord : lexileRecords)
		            {
		                // Each Lexile record becomes a LexileInfoVO_v3 built from its code and
		                // level, in record order.
		                lexileInfoList.add(new LexileInfoVO_v3(lexileRecord.getCode(), lexileRecord.getLevel()));
		            }
		        }
		        
		        vo.setFountasInfo_v3(fountasLevelList);
		        vo.setLexileInfo_v3(lexileInfoList);
		        
		        // The cache version and unmodified flag come from the facade record for each site
		        // entry, not from the cache versions the client sent.
		        vo.setCacheVersion_v5( record.getCacheVersion() );
		        vo.setUnmodified_v5( record.isUnmodified() );
		        
				retVal.add(vo);
			}
		}
		
		return retVal;
	}
	
	 /**
	  * Converts permission records for the permissions endpoint; each record's document id becomes
	  * the VO's record id, and a null input list gives an empty list.
	  */
	 List<ProviderPermissionsVO> toUDProviderPermissionsVOList(List<UniversalDiscoveryProviderPermissionsRecord> from)
	 {
		 List<ProviderPermissionsVO> retVal = new ArrayList<ProviderPermissionsVO>();
		 
		 if ((from != null))
		 {
			 for(UniversalDiscoveryProviderPermissionsRecord record : from)
			 {
				 ProviderPermissionsVO vo = new ProviderPermissionsVO();
				 vo.setCanCheckout(false); //checkout is never offered
				 vo.setCanCheckin(false); //checkin is never offered
				 vo.setCanHold(record.isCanHold());
				 vo.setCanRemoveHold(record.isCanRemoveHold());
				 vo.setCanOpen(record.isCanOpen());				 
				 vo.setRecordID(record.getDocumentID());
				 
				 retVal.add(vo);
			 }
		 }
		 
		 return retVal;
 	 }
	 
	 /**
	  * Translates the UniversalDiscoveryTitleDetailsVO to a UDTitleDetails object.
	  * 
	  * @param record - UniversalDiscoveryTitleDetailsVO (may be null)
	  * @return udTitleDetails
	  */
	 UDTitleDetails toUDTitleDetails( UniversalDiscoveryTitleDetailsVO record )
	 {
		 // The result is never null; for a null record it has empty copy and link lists, an empty
		 // awards list, null permissions and UNKNOWN status.
		 UDTitleDetails udTitleDetails = new UDTitleDetails();
		 
		 List<String> awards = null;
		 List<ProviderLocalCopyDetailsVO> localCopyDetails = new ArrayList<ProviderLocalCopyDetailsVO>();
		 List<ProviderOffsiteCopyDetailsVO> offsiteCopyDetails = new ArrayList<ProviderOffsiteCopyDetailsVO>();
		 // This empty default survives only when record is null; otherwise the record's curriculum
		 // tag list replaces it as returned, even when that list is null.
		 List<Integer> curriculumTags = new ArrayList<Integer>();
		 List<Provider856Link> marc856Tags = new ArrayList<Provider856Link>();
		 
		 ProviderPermissionsVO providerPermissions = null;
		 AvailabilityStatus availabilityStatus = AvailabilityStatus.UNKNOWN;
		 
		 if (record != null)
		 {
			 awards = record.getAwardsList();
			 
			 //Local Copies
			 List<UniversalDiscoveryProviderLocalCopyRecord> localCopyRecords = record.getLocalCopyRecordList();
			 if (localCopyRecords != null)
			 {
				 for (UniversalDiscoveryProviderLocalCopyRecord localCopyRecord : localCopyRecords)
				 {
					 ProviderLocalCopyDetailsVO localCopyDetailsVO = new ProviderLocalCopyDetailsVO();
					 localCopyDetailsVO.setBarcode(localCopyRecord.getBarcode());
					 localCopyDetailsVO.setCallnumber(localCopyRecord.getCallNumber());
					 localCopyDetailsVO.setCopyDescriptions(localCopyRecord.getCopyDescriptionList());
					 localCopyDetailsVO.setFullSiteName(localCopyRecord.getFullSiteName());
					 localCopyDetailsVO.setLocation(localCopyRecord.getLocation());
					 // Local and offsite copies both map their status through
					 // universalDiscoveryCopyStatusForDestinyStatus; for example, a status of 101
					 // shows as STATUS_ON_HOLD.
					 localCopyDetailsVO.setStatusCode(universalDiscoveryCopyStatusForDestinyStatus( localCopyRecord.getStatus()));
					 localCopyDetails.add(localCopyDetailsVO);
				 }
			 }
			 
			 //Offsite Copies
			 List<UniversalDiscoveryProviderOffsiteCopyRecord> offsiteCopyRecords = record.getOffsiteCopyRecordList();
			 if (offsiteCopyRecords != null)
			 {
				 for (UniversalDiscoveryProviderOffsiteCopyRecord offsiteCopyRecord : offsiteCopyRecords)
				 {
					 ProviderOffsiteCopyDetailsVO offsiteCopyDetailsVO = new ProviderOffsiteCopyDetailsVO();
					 offsiteCopyDetailsVO.setBarcode(offsiteCopyRecord.getBarcode());
					 offsiteCopyDetailsVO.setCallnumber(offsiteCopyRecord.getCallNumber());
					 offsiteCopyDetailsVO.setCopyDescriptions(offsiteCopyRecord.getCopyDescriptionList());
					 offsiteCopyDetailsVO.setFullSiteName(offsiteCopyRecord.getFullSiteName());
					 // Offsite copies are given no location, unlike local copies; all their other
					 // fields are copied the same way.
					 offsiteCopyDetailsVO.setStatusCode(universalDiscoveryCopyStatusForDestinyStatus(offsiteCopyRecord.getStatus()));

					 offsiteCopyDetails.add(offsiteCopyDetailsVO);
				 }
			 }
			 
			 // A null permissions record leaves the permissions null in the response.
			 providerPermissions = toProviderPermissionsVO(record.getPermissionsRecord());
			 
			 curriculumTags = record.getCurriculumTagList(); 
			 
			 List<UniversalDiscovery856Record> urlList = record.getUrlList();
			 if (urlList != null)
			 {
				 for (UniversalDiscovery856Record link : urlList)
				 {
					 // Each 856 record becomes a link made of its URL and description, in record
					 // order.
					 marc856Tags.add(new Provider856Link(link.getUrl(), link.getDescription()));
				 }
			 }
			 
			 availabilityStatus = universalDiscoveryAvailabilityStatusForDestinyStatus(record.getAvailabilityStatus());			 
		 }
		 
		 //Set values in the UDTitleDetails returned to the client
		 if (awards == null){awards = new ArrayList<String>();}
		 // Awards is the only list defaulted after the branch, because it is the only one that
		 // starts out null.
		 udTitleDetails.setAwards(awards);
		 udTitleDetails.setLocalCopyDetails(localCopyDetails);
		 udTitleDetails.setOffsiteCopyDetails(offsiteCopyDetails);
		 
		 udTitleDetails.setPermissions(providerPermissions);
		 udTitleDetails.setStatus(availabilityStatus);
		 
		 udTitleDetails.setCurriculumTagIdList(curriculumTags);
		 udTitleDetails.setMarc856Tags(marc856Tags);
		 
		 	 
		 return udTitleDetails;
	 }
    
	/**
	 * Builds permissions for title details and hold results and returns null for null input. The
	 * two literal false arguments are fixed whatever the record holds, and the order of the
	 * boolean constructor arguments must match ProviderPermissionsVO.
	 */
	private ProviderPermissionsVO toProviderPermissionsVO( UniversalDiscoveryProviderPermissionsRecord permissions )
    {
        ProviderPermissionsVO retVal = null;
        if(permissions != null)
        {
            retVal = new ProviderPermissionsVO(permissions.getDocumentID(), permissions.isCanHold(), permissions.isCanOpen(), false, permissions.isCanRemoveHold(), false);
        }
        return retVal;
    }

    /**
     * Always returns a UDHoldResult; for a null VO, both the message and the permissions are null.
     */
    UDHoldResult toUDHoldResult(UniversalDiscoveryHoldVO holdVo)
    {
        String resultMessage = null;
        ProviderPermissionsVO permissions = null;
        
        if(holdVo != null)
        {
            resultMessage = holdVo.getResultMessage();
            permissions = toProviderPermissionsVO(holdVo.getPermissionsRecord());
        }
        
        return new UDHoldResult(resultMessage, permissions);
    }
    
}
