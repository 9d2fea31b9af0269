package com.hp.mx.core.tools.discovery;

import com.hp.mx.core.authorizationmanager.MxUnauthorizedUserException;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.MxDuplicateNodeException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxInvalidNodeOperationException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeIsNotLockedException;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.nodemanager.NodePinger;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.protocol.dns.InetXe;
import com.hp.mx.core.subjects.usermanager.MxInvalidUserException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.mx.core.utilities.UniqueIdentifierUtility;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.nodesecurity.MxNodeAccessController;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.nodesecurity.MxProtocolException;
import com.hp.mx.portal.lm.lmBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This resolves a discovered source node against the nodes already known. It matches by unique
 * identifier or agent UUID first, then by name, then by working address. It renames, moves
 * addresses or creates a pending node so that one node ends up owning the name and the address.
 * Each instance keeps per-run state in fields and is meant for a single source node.
 */
public class DiscoverySystemResolver {

	/**
	 * This is the shared static lock for every resolveByIdentifiers call. The object is never
	 * reassigned, so all instances lock the same monitor.
	 */
	private static Integer syncAdds = new Integer(0);
	private boolean isCmsAdd = false;
	/**
	 * This is true only when the host name has a dot and is not an IP address literal. Only then
	 * does findDeviceByName try an exact host-name lookup, and only then can it reject a
	 * short-name match.
	 */
	private boolean isPassedInNameFullDns = false;
	private boolean isAutoDiscovery = false;
	private static final String OTHER_HOST_NAME = "OtherHostName";
	/**
	 * Once this is set it stays true for the life of the instance. It makes
	 * assignNameToExistingNode use the node's own host name, and createNewDevice name the new node
	 * by the full DNS name and mark it nonuniquehostname.
	 */
	private boolean haveSameHostNameDiffDomain = false;
	private static DebugSubsystem myDebug = new DebugSubsystem(DiscoverySystemResolver.class);
	/**
	 * This is created lazily inside createNewDevice and shared by all instances. It stays null if
	 * the factory throws, and the credential lookups that follow then fail inside their own catch
	 * blocks.
	 */
	private static MxNodeAccessController ourNodeAccessController = null;

	public void setIsCmsNodeResolving()
	{
		isCmsAdd=true;
	}

	public void setIsAutoDiscovery()
	{
		this.isAutoDiscovery = true;
	}

	/**
	 * Constructor for the DiscoverySystemResolver object
	 * 
	 * @param sourceNode We are trying to figure out matching data
	 */
	public DiscoverySystemResolver(MxNode sourceNode)
	{
		setNodeToResolve(sourceNode);
	}

	private MxNode sourceNode; 
	private String dnsName; 
	private String shortHostName; 

	private MxNode deviceByGUID; 
	private MxNode deviceByName; 
	private MxNode deviceByAddress;
	private String addressUsed;

	/**
	 * We are assigning a new node to be resolved
	 * 
	 * @param sourceNode
	 */
	private void setNodeToResolve(MxNode sourceNode)
	{
		this.sourceNode = sourceNode;
		dnsName = sourceNode.getHostName();
		if (sourceNode.getDiscoveredName()!=null && sourceNode.getDiscoveredName().toString().length()>0){
			shortHostName = sourceNode.getDiscoveredName().toString();
		}else
			shortHostName = sourceNode.getNameString();
		deviceByGUID = null;
		deviceByName = null;
		deviceByAddress = null;
		myDebug.log(10,"Discovery Resolver called with a hostname of " + shortHostName + " FQDN of " + dnsName+ " and address of "+ sourceNode.getWorkingAddress());
		if (dnsName != null) 
		{ 
			int dotPos = dnsName.indexOf('.'); 
            boolean isValidIp = InetXe.isValidIp(dnsName);
			if (!isValidIp && dotPos > 0) { 
				isPassedInNameFullDns = true; 
			} 
		}
	}

	/**
	 * This is the entry point. It resolves the source node, then deals with any further addresses
	 * it carries. The first address in the list is skipped here because resolveByIdentifiers
	 * already handled the working address.
	 */
	public MxNode startNodeResolving()
	{
		// This never returns null on the paths shown, because each branch ends in a found node or
		// a newly created one. The dereferences below rely on that.
		MxNode theDiscoveredDevice = this.resolveByIdentifiers( );

		// a node can have more than one IP in the IP list
		if (sourceNode.getIPAddressList().size() > 1) {
			myDebug.finer("Requested node has more than one IP, move the others over");
			Iterator<String> ipIter = sourceNode.getIPAddressList().iterator();

			String curAddress = ipIter.next();
			// Iterator already on first address no need to process that
			while (ipIter.hasNext()) {
				curAddress = ipIter.next();
				// assign the address somewhere else, and move it to the correct place
				myDebug.finer("Searching for system by address {0} ", new Object[] { curAddress });
				try {
					MxNode tmpDev = MxNodeController.getDefaultControllerNoEx().getNodeByIPAddress(curAddress);
					myDebug.finer("Found system by address {0} ", new Object[] {curAddress } );
					// found it on another node, transfer it
					if ( tmpDev!=null && tmpDev.getKey()!=theDiscoveredDevice.getKey() ){ 
						// The comparison uses getKey on both sides. When the resolved node is the
						// source node itself, the extra addresses are not moved.
						if(theDiscoveredDevice.getKey()!=sourceNode.getKey()) {
							myDebug.warning("Moving IPs to resolved node, source has > 1 IP {0} ", new Object[] {curAddress });
							moveAddressFromDeviceOneToDeviceTwo(tmpDev, theDiscoveredDevice, curAddress);
						}
					}
				}
				catch (MxUndefinedNodeException ex) {
					myDebug.finer("Not found so add this IP to the current system ");
					//find it nowhere so add it to the list for current device.
					theDiscoveredDevice.addIPAddress(curAddress);
					try {
						MxNodeController.getDefaultControllerNoEx().modifyNode(new MxCoreTransaction(), theDiscoveredDevice, false);
					} catch (MxException ex2) {
						myDebug.exception(ex2);
					}
				} catch (Exception ex) {
					myDebug.exception(ex);
				}

			}
		} else {
			// if the resolved nodes primary address is not the same as the node sent up make the one found by IDs the primary
			if (sourceNode.getWorkingAddress() != null && theDiscoveredDevice.getWorkingAddress() != null && sourceNode.getWorkingAddress().length()>0 && !theDiscoveredDevice.getWorkingAddress().equals(sourceNode.getWorkingAddress())) {
				myDebug.fine("Resolved nodes primary IP not same as passed in nodes primary IP, moving it over");
				theDiscoveredDevice.setPrimaryIPAddress(sourceNode.getWorkingAddress());	
			}

		}

		return theDiscoveredDevice;
	}


	/**
	 * Resolves the source node by its identifiers, then by name and address
	 * 
	 * @return the node the source node resolves to
	 */
	private MxNode resolveByIdentifiers( ) { 

		MxNode theDiscoveredDevice = null;

		myDebug.fine("    <<<<<   Beginning discovery resolver for : {0} ({1}) {2}  >>>>>>>", new Object [] { dnsName,shortHostName, sourceNode.getWorkingAddress()});

		// Every resolution runs under the one static syncAdds monitor, so only one resolver in the
		// JVM can be looking up, renaming or creating nodes at a time. Without it, two discoveries
		// of the same system could both miss it and both create a node.
		synchronized (syncAdds)
		{
			myDebug.finer("In resolveByIdentifiers of Discovery Resolver "+ sourceNode.getWorkingAddress() +" name "+ shortHostName  );
			String sourceNodesAgentUUID = sourceNode.getAgentUUID();
			String sourceNodesUniqueIdentifier = sourceNode.getUniqueIdentifier();

			if ( sourceNodesUniqueIdentifier != null && sourceNodesUniqueIdentifier.trim().length() > 0) {
				try {
					myDebug.fine("Look for system using the normalized unique identifier of {0} ", new Object[] {sourceNodesUniqueIdentifier});
					deviceByGUID = MxNodeController.getDefaultControllerNoEx().getNodeByNormUniqueIDENT(sourceNodesUniqueIdentifier);
					myDebug.fine("Found system using the normalized unique identifier of {0} ",new Object[] { sourceNodesUniqueIdentifier});
				} catch (MxUndefinedNodeException ex) {
					myDebug.fine("No luck  finding system by UniqueIdentfier");
				}
			}

			// The agent UUID is only tried when the unique identifier was absent or found nothing.
			// A match by unique identifier is never overridden by the UUID.
			if (deviceByGUID == null && sourceNodesAgentUUID != null && sourceNodesAgentUUID.trim().length() > 0) {
				// couldn't find it by real unique identifier
				try {
					myDebug.fine("Look for system using the AgentUUID of {0} ", new Object[] {sourceNodesAgentUUID});
					deviceByGUID = MxNodeController.getDefaultControllerNoEx().getNodeByAgentUUID(sourceNodesAgentUUID);
					myDebug.fine("Found system using the agentUUID of {0} ",new Object[] { sourceNodesAgentUUID});
				} catch (MxUndefinedNodeException ex) {
					myDebug.fine("No luck  finding system by AgentUUID");
				}
			}

			if (sourceNode.getWorkingAddress() != null) {
				addressUsed = sourceNode.getWorkingAddress();
				try {
					myDebug.finer("Searching for system by address {0} ", new Object[] {addressUsed});
					deviceByAddress = MxNodeController.getDefaultControllerNoEx().getNodeByIPAddress(addressUsed);
					myDebug.finer("Found system by address {0} ", new Object[] {addressUsed });
				}
				catch (MxUndefinedNodeException ex) {
					// A lookup miss is deliberate here and leaves deviceByAddress null.
				}

			}

			// findDeviceByName can rename nodes as a side effect, and it reads addressUsed, so it
			// must run after the address lookup above.
			deviceByName = findDeviceByName();
			DebugOutput.log(myDebug, 20, "resolveByIdentifiers foundByUUID/UniqueID = " + deviceByGUID + " byname= " + deviceByName + " by  address= " + deviceByAddress);
			// Can't find by GUID so look by name then IP address
			if (deviceByGUID == null)
			{ 
				// not found by guid nor by name
				if (deviceByName == null) { 
                  // if found by address then need to check what we got back to see if applies
                  if ( deviceByAddress != null ) {
                        theDiscoveredDevice = processNodeFoundOnlyByIP( sourceNodesAgentUUID, sourceNodesUniqueIdentifier);
                    } else {
						// Could not find by GUID, address, or name so create a new node
						myDebug.fine(" can't find by GUID, name and IP address, create a new node") ;                        
                        theDiscoveredDevice = createNewDevice( sourceNode, false );
					}
				} else {
					// found by name, check whether the identifiers conflict
					if (checkForDifferentIdentifiers(deviceByName.getUniqueIdentifier(), sourceNodesUniqueIdentifier) ||
							checkForDifferentIdentifiers(deviceByName.getAgentUUID(), sourceNodesAgentUUID)) {
						
						myDebug.log(10,"Have device with different guid than in DB by name - create new ") ;
						// rename the old entry
						if ( deviceByName.getWorkingAddress() != null ) { 
							// The node that conflicts by name gives its name up, to its address or
							// else to an Orphan name, before the new node takes the name.
							assignAddressAsNameToDevice (deviceByName.getWorkingAddress(), deviceByName );
						} else {
							assignNameToOldDevice(createOrphanName(deviceByName), deviceByName);
						}
						// and create a new entry
						theDiscoveredDevice = createNewDevice(sourceNode,true);
						// The freshly created node is treated as the identifier match, so
						// handleDeviceByIdentifierResolving can settle name and address. The early
						// return skips the identifier copy and save below, because createNewDevice
						// cleared those identifiers.
						deviceByGUID = theDiscoveredDevice;

						// now use newly created entry as a normal GUID fix
						handleDeviceByIdentifierResolving( );
						return theDiscoveredDevice;
						} else {
							/*
							 * The node found by name was renamed from its discovered name and a different node owns the address:
							 * give the old node its discovered name back and use the node found by address
							 */
							if (!deviceByName.getDiscoveredName().equals(deviceByName.getName()) ) {
								if( deviceByAddress != null && !deviceByName.getGUID().equals(deviceByAddress.getGUID())) {
								   myDebug.log(10, "well we just discovered a node that has the same name as one somebody renamed, reset and - create new ");
								   assignNameToOldDevice(deviceByName.getDiscoveredName().toString(), deviceByName);
								   deviceByName =  deviceByAddress;
								} 
							}
						theDiscoveredDevice = deviceByName;
						if (deviceByAddress == null) {
							// did not find by address so just associate passed in Ip address
							if ( sourceNode.getIPAddressList() != null ) {
								Iterator<String> ipIter = sourceNode.getIPAddressList().iterator();
								while( ipIter.hasNext() ) {
									String curAddress = ipIter.next();
									assignAddressToDevice (curAddress, theDiscoveredDevice);
								}
							}
						} else {
							// The name is assigned before the address move, so the resolved node
							// holds both the name and the address by the time it is saved.
							assignNameToExistingNode(shortHostName, theDiscoveredDevice);
							if ( !theDiscoveredDevice.equals( deviceByAddress ) ){
								moveAddressFromDeviceOneToDeviceTwo (deviceByAddress, theDiscoveredDevice, addressUsed);
							}
						} 
					}
					// assign GUID 
					if ( sourceNodesAgentUUID != null && sourceNodesAgentUUID.length() > 0) {
						theDiscoveredDevice.setAgentUUID(sourceNodesAgentUUID);
					}
					if ( sourceNodesUniqueIdentifier != null && sourceNodesUniqueIdentifier.length()> 0 ) {
						theDiscoveredDevice.setUniqueIdentifier(sourceNodesUniqueIdentifier);
					}
					try {
						MxNodeController.getDefaultControllerNoEx().modifyNode(new MxCoreTransaction(), theDiscoveredDevice, false);
					} catch (MxException ex) {
						myDebug.exception(ex);
					}
				}
			} else {
				// we found by GUID go handle further processing
				theDiscoveredDevice = handleDeviceByIdentifierResolving( );
			} 

		}
		return theDiscoveredDevice;
	}
	
	/**
	 * This is an unused helper that always returns false.
	 */
	private boolean searchNodeByNormUniqueIDENTAndDoNodeMerge(DeviceIdentificationData devIDData){
		boolean foundIt = false;
		
		return foundIt;
	}
	
	private boolean searchNodeByAgentUUIDAndDoNodeMerge(DeviceIdentificationData devIDData){
		boolean foundIt = false;
		
		return foundIt;
	}
	
	/**
	 * This is the overload used after identification. The current node stands for the node found
	 * by address. Its lists of identifiers are searched in order, and the result decides which
	 * node keeps the identity.
	 */
	public MxNode resolveByIdentifiers(MxNode curNode, DeviceIdentificationData devIDData) {
		this.sourceNode = curNode; 
		this.deviceByAddress = curNode;
		if (sourceNode.getWorkingAddress() != null)
			addressUsed = sourceNode.getWorkingAddress();
		synchronized (syncAdds)
		{
			deviceByName = findDeviceByName();
			myDebug.finer("In resolveByIdentifiers of Discovery Resolver "+ sourceNode.getWorkingAddress() +" name "+ shortHostName  );
			MxNode foundNodeByNormUniqueId = null;
			myDebug.fine("<<<<------------ searchNodeByUniqueIDENT: dev="+sourceNode.getDebugString()+" -------->>>>");
			List<String> normUniqueIDENTList = devIDData.getNormUniqueIDENTList();
			String uniqueIDENTStr = null;
			if(normUniqueIDENTList.size()>0){
				// The first non-blank identifier becomes uniqueIDENTStr. The lookup result is the
				// first identifier that matched.
				for(String eachUniqueIDENT: normUniqueIDENTList){
					if(eachUniqueIDENT!=null && !eachUniqueIDENT.equals("")){
						eachUniqueIDENT = eachUniqueIDENT.trim();
						myDebug.fine("    <--- for each uniqueIDENT='"+eachUniqueIDENT+"' --->");
						if(uniqueIDENTStr==null)
							uniqueIDENTStr = eachUniqueIDENT;
						try {
							foundNodeByNormUniqueId = MxNodeController.getDefaultControllerNoEx().getNodeByNormUniqueIDENT(eachUniqueIDENT); 
							myDebug.fine("  --> found uniqueIDENT from db fordevice="+sourceNode.getDebugString());
							break;
						} catch (MxUndefinedNodeException ex) {
							myDebug.fine("   --->device="+sourceNode.getDebugString()+", has uniqueIDENT="+eachUniqueIDENT+", but not found in DB - checking more ");
						}
					} else {
						myDebug.fine("  ---???---> one of unique identifier in the list is null or blank");
					}
				}
			}


			MxNode foundNodeByUUID = null;
			String agentIdStr = null;
			// Second search by agent UUID
			List<String> uniqIdList = devIDData.getAgentUUIDList();
			if(uniqIdList.size()>0){
				myDebug.fine("<<<<------------ searchNodeByAgentUUID: dev="+sourceNode.getDebugString()+" -------->>>>");				
				Iterator<String> iter = uniqIdList.iterator();
				while(iter.hasNext()){
					// The trim assumes every entry is non-null. A null entry would throw here.
					String curUUID = iter.next();
					curUUID = curUUID.trim();
					myDebug.fine("    <--- for each agent UUID="+curUUID + "--->");
					if(agentIdStr==null)
						agentIdStr=curUUID;
					try {
						foundNodeByUUID = MxNodeController.getDefaultControllerNoEx().getNodeByAgentUUID(curUUID); 
						myDebug.fine("  --> found agentUUID from db fordevice="+sourceNode.getDebugString());
						break;
					} catch (MxUndefinedNodeException ex) {
						myDebug.fine("   ???--->device="+sourceNode.getDebugString()+", has agent UUID="+ curUUID+", but not found in DB - checking more ");
					} 
				}            	
			}

			// we need to figure out what we have found - see if some devices are the same or if we should combine some identifiers

			// found by name but not by GUID
			if (deviceByName != null && foundNodeByNormUniqueId==null && foundNodeByUUID==null){
				if (checkForDifferentIdentifiers(deviceByName.getUniqueIdentifier(), uniqueIDENTStr) ||
						checkForDifferentIdentifiers(deviceByName.getAgentUUID(), agentIdStr)){
					myDebug.fine("Have device with different UUID than in DB by name - create new ") ;
					// rename the old entry
					if ( sourceNode.getWorkingAddress() != null ) { 
						assignAddressAsNameToDevice (sourceNode.getWorkingAddress(), sourceNode );
					} else {
						assignNameToOldDevice(createOrphanName(sourceNode), sourceNode);
					}
					// and create a new entry
					MxNode theDiscoveredDevice=createNewDevice(sourceNode,true);
					deviceByGUID = theDiscoveredDevice;

					// now use newly created entry as a normal GUID fix
					this.deviceByGUID = this.handleDeviceByIdentifierResolving( );
				}else{
					myDebug.fine("Have device, not found by any UUID, see if need to set one, etc");
					this.deviceByGUID = deviceByName;
				}

			}
			// found by normalized unique id, but not uuid
			else if(foundNodeByNormUniqueId != null && foundNodeByUUID == null){
				this.deviceByGUID = foundNodeByNormUniqueId;
				this.deviceByGUID = this.handleDeviceByIdentifierResolving( );
			}
			// found by uuid but not normalized uniqueID
			else if(foundNodeByNormUniqueId == null && foundNodeByUUID != null){
				this.deviceByGUID = foundNodeByUUID;
				this.deviceByGUID = this.handleDeviceByIdentifierResolving( );
			}
			// found by both normalized unique id and uuid
			else if(foundNodeByNormUniqueId != null && foundNodeByUUID != null){
				// Keys are compared by value as primitives. A mismatch is only reported, and the
				// unique-identifier match wins.
				if(foundNodeByNormUniqueId.getKey()!=foundNodeByUUID.getKey())
					myDebug.panic("Have found two by guids, not same nodes ") ;
				
				this.deviceByGUID = foundNodeByNormUniqueId;
				this.deviceByGUID = this.handleDeviceByIdentifierResolving( );
			}else{
				// not found by any identifier, use the source node
				this.deviceByGUID = this.sourceNode;
			}
			
			// make sure the uniqueIDENT is indeed set for this node
			if(uniqueIDENTStr!=null && (this.deviceByGUID.getUniqueIdentifier()==null || this.deviceByGUID.getUniqueIdentifier().length()==0)){
				this.deviceByGUID.setUniqueIdentifier(uniqueIDENTStr);
				myDebug.fine("  <<===>>> set uniqueIdentifier to "+uniqueIDENTStr+" in db for device="+this.deviceByGUID.getDebugString());
			} else{
				String currentUniqueIDENT = this.deviceByGUID.getUniqueIdentifier();
				if(currentUniqueIDENT!=null && uniqueIDENTStr!=null && !currentUniqueIDENT.equalsIgnoreCase(uniqueIDENTStr)){
					this.deviceByGUID.setUniqueIdentifier(uniqueIDENTStr);
					myDebug.panic("  <<<?????>>> unique identifier for dev="+this.deviceByGUID.getDebugString()+", is not the same.  current="+currentUniqueIDENT+", found by identification="+uniqueIDENTStr);
				}
			}

			// make sure the agent UUID is indeed set for this node
			// we also double check the normalization of agent uuid to normalized uniqueidentifier
			if(agentIdStr!= null && (this.deviceByGUID.getAgentUUID()==null || this.deviceByGUID.getAgentUUID().length()==0)){
				this.deviceByGUID.setAgentUUID(agentIdStr);
				myDebug.fine("  ---> set agentUUID to="+agentIdStr+", for dev="+this.deviceByGUID.getDebugString());
				// The agent UUID is normalized here. The result only fills an empty unique
				// identifier, and a mismatch with an existing value is just logged.
				String agentNormUniqueIDENT = UniqueIdentifierUtility.normalizeUniqueID(agentIdStr, true, true);


				String normUniqueIDENT = this.deviceByGUID.getUniqueIdentifier();
				if(normUniqueIDENT == null || normUniqueIDENT.length()==0){
					this.deviceByGUID.setUniqueIdentifier(agentNormUniqueIDENT);
					myDebug.fine("  <<===>>> set UniqueIdentifier to "+agentIdStr+", and uniqueIdentifier="+agentNormUniqueIDENT+" in db for device="+this.deviceByGUID.getDebugString());
				} else{
					myDebug.fine("  <<===>>> uniqueIdentifier already exist= "+normUniqueIDENT+", for dev="+this.deviceByGUID.getDebugString()+", didnot set uniqueIdentifier again");
					if(!agentNormUniqueIDENT.equalsIgnoreCase(normUniqueIDENT)){
						myDebug.fine("  <<???????>>> normalized agent uuid="+agentNormUniqueIDENT+", is different than uniqueidentifier="+normUniqueIDENT+", for dev="+this.deviceByGUID.getDebugString());
					}
				}

			}
		}
		return deviceByGUID;
	}
	/**
	 * This is called only when the node was found by address alone. The node found by address is
	 * reused unless its identifiers conflict, or unless both names are real names, not IPs, and
	 * they differ. Otherwise a new node is created and it takes the address.
	 */
	private MxNode processNodeFoundOnlyByIP( String sourceNodesAgentUUID, String sourceNodesUniqueIdentifier) {
		MxNode theDiscoveredDevice = null; 
		if (!checkForDifferentIdentifiers(deviceByAddress.getUniqueIdentifier(), sourceNodesUniqueIdentifier) &&
				!checkForDifferentIdentifiers(deviceByAddress.getAgentUUID(), sourceNodesAgentUUID))
		{
			// identifiers do not conflict, but two devices may share an ip with different names, so check the names too
			if (checkForDifferentIdentifiers(deviceByAddress.getNameString(), sourceNode.getNameString()) ||
					checkForDifferentIdentifiers(deviceByAddress.getHostName(), sourceNode.getHostName()))
			{
				myDebug.log(10,"Have device with different name/hostanme than in DB by addr - check if name is IP though") ;
				// A name that is an IP literal is treated as a placeholder, so it never forces a
				// new node.
				if ( !InetXe.isValidIp(deviceByAddress.getNameString()) && !InetXe.isValidIp(sourceNode.getNameString()) ) {
					myDebug.log(10,"Have device with different name/hostanme than in DB by addr - create new ") ;
					theDiscoveredDevice = createNewDevice(sourceNode,true);
					moveAddressFromDeviceOneToDeviceTwo (deviceByAddress, theDiscoveredDevice, addressUsed);
					return theDiscoveredDevice;
				}
			}			
			theDiscoveredDevice = deviceByAddress;
			assignNameToExistingNode(shortHostName, theDiscoveredDevice);
			// assign GUID 
			if ( sourceNodesAgentUUID != null && sourceNodesAgentUUID.length() > 0) {
				deviceByAddress.setAgentUUID(sourceNodesAgentUUID);
			}
			if ( sourceNodesUniqueIdentifier != null && sourceNodesUniqueIdentifier.length()> 0 ) {
				deviceByAddress.setUniqueIdentifier(sourceNodesUniqueIdentifier);
			}
			try {
				MxNodeController.getDefaultControllerNoEx().modifyNode(new MxCoreTransaction(), theDiscoveredDevice, false);
			} catch (MxException ex2) {
				myDebug.exception(ex2);
			}
			return theDiscoveredDevice;
		}
		myDebug.log(10, "Have device with different uniqueIdentifier/UUID than in DB by addr - create new ");
		theDiscoveredDevice = createNewDevice(sourceNode,true);
		moveAddressFromDeviceOneToDeviceTwo (deviceByAddress, theDiscoveredDevice, addressUsed);
		return theDiscoveredDevice;
	}

	/**
	 * If we have a node without the correct naming info, we create a name like Orphan-111-<name>
	 * 
	 * @param aNode
	 * @return
	 */
	private String createOrphanName( MxNode aNode ) {        
		String devName = aNode.getNameString();            
		int orphanNodeDevKey = aNode.getDeviceKey();
		StringBuffer orphanNodeName = new StringBuffer(); 
		// check for a serial number in the orphan device
		if ( aNode.getSerialNumber() != null && aNode.getSerialNumber().length() > 0 ) {
			orphanNodeName.append(  aNode.getSerialNumber() );
		}        
		// dont allow the new name to be a duplicate and if it was its not the same node
		try {
			// With an empty serial, the lookup is for an empty name. Its exception or its result
			// then decides whether the buffer is cleared, and with an empty buffer the Orphan
			// fallback applies either way.
			MxNode tmpNode = MxNodeController.getDefaultControllerNoEx().getNodeByNodeOrHostName(orphanNodeName.toString());
			if ( !tmpNode.getGUID().equals(aNode.getGUID()) ) {
				myDebug.error("On orphan node name create have dup name {0}",new Object [] { orphanNodeName.toString() });
				orphanNodeName.setLength(0);
			}
		} catch (MxInvalidNodeNameException e) {
			myDebug.error("On orphan rename got bad name {0}",new Object [] { orphanNodeName.toString() });
			orphanNodeName.setLength(0);
		} catch (MxUndefinedNodeException e) {
			// no dup name so allow serial or whatever else
		}
		if ( orphanNodeName.length() == 0 ) {
			// Don't decorate with ORPHAN if the name of the node already includes the word Orphan
			if( !devName.contains("Orphan") ) {
				orphanNodeName.append("Orphan-");
				orphanNodeName.append(orphanNodeDevKey);
				orphanNodeName.append("-");
			}
			orphanNodeName.append(devName);
		}
		return orphanNodeName.toString(); 
	}

	/**
	 * Checks to see if two identifiers passed in belong to the same node or not.  will return that they are
	 * different if the both are populated with a value and that value is not the same.  That is the only condition
	 * 
	 * @param identifier1
	 * @param identifier2
	 * @return True if they are different, False if they are the same
	 */
	private boolean checkForDifferentIdentifiers(String identifier1, String identifier2) {
		// both have valid identifiers of any length and they are not the same no mattter how valid they are
		if ( identifier1 != null && identifier2 != null && identifier1.length() > 0 && identifier2.length()>0 ) { 
			if ( !identifier1.equals(identifier2) ) {
				return true;  
			}
		}
		return false;  
	}

	/**
	 * Assign this address to this node and get it inside the db before anyone else resolves using this address again
	 * 
	 * @param address
	 * @param deviceObj
	 */
	private void assignAddressToDevice(String address, MxNode deviceObj) {
		if ( deviceObj != null) {
			DebugOutput.log(myDebug, 25, "device object " + deviceObj.getDebugString() + " assigned address " + address);
			deviceObj.setPrimaryIPAddress(address);
			// The ping check runs only during auto discovery, and it may drop addresses that no
			// longer respond.
			if ( isAutoDiscovery )
			{
				myDebug.fine("checking IPs on node to see if they still respond, clean old ones that dont ");
				NodePinger.verifyIPAddresses( deviceObj );
			}

			try {
				MxNodeController.getDefaultControllerNoEx().modifyNode(new MxCoreTransaction(), deviceObj, false);
			} catch (MxNodeIsNotLockedException ex) {
				myDebug.exception(ex);
			} catch (MxObjectPersistenceException ex) {
				myDebug.exception(ex);
			} catch (MxUndefinedNodeException ex) {
				myDebug.exception(ex);
			} catch (MxInvalidNodeOperationException ex) {
				myDebug.exception(ex);
			} catch (MxDuplicateNodeException ex) {
				myDebug.exception(ex);
			} catch (MxInvalidTransactionException ex) {
				myDebug.exception(ex);
			} catch (MxUnauthorizedUserException ex) {
				myDebug.exception(ex);
			} catch (MxUndefinedUserException ex) {
				myDebug.exception(ex);
			} catch (MxInvalidUserException ex) {
				myDebug.exception(ex);
			}
		} else { 
			if ( DebugOutput.debugEnabled ) {
				DebugOutput.log(myDebug, 25, "device object in assign address:Discovery Resolver returned null");
			}
		}

	}

	/**
	 * this method renames the node to its address and clears its host name
	 * 
	 * @param address
	 * @param nodeObj
	 */
	private void assignAddressAsNameToDevice(String address, MxNode nodeObj ) 
	{
		myDebug.finer("assign name {0} as IP for {1}", new Object[] { address, nodeObj.getDebugString()});
		// The clone keeps the old state, so renameNode and lmReconcile can compare the before and
		// after. It must be taken before any setter runs.
		MxNode origNode = (MxNode)nodeObj.clone();
		// assign the pingable name of this address as the name
		try {
			nodeObj.setDeviceName(address);
			// The host name is cleared so the node no longer claims the DNS name that is being
			// handed to another node.
			nodeObj.setHostName(""); // clear the host name
		} catch (MxInvalidNodeNameException ex) {
			myDebug.exception(ex);
		}              
		try {
			MxNodeController.getDefaultControllerNoEx().renameNode(new MxCoreTransaction(), origNode, nodeObj);
			lmBean licenseBean = new lmBean();
			licenseBean.lmReconcile( origNode, nodeObj);
		} catch (MxNodeIsNotLockedException ex) {
			myDebug.exception(ex);
		} catch (MxObjectPersistenceException ex) {
			myDebug.exception(ex);
		} catch (MxUndefinedNodeException ex) {
			myDebug.exception(ex);
		} catch (MxInvalidNodeOperationException ex) {
			myDebug.exception(ex);
		} catch (MxDuplicateNodeException ex) {
			myDebug.exception(ex);
		} catch (MxInvalidTransactionException ex) {
			myDebug.exception(ex);
		}
	}

	/**
	 * Assign this name to an existing node when appropriate
	 * 
	 * @param newName
	 * @param deviceObj
	 */
	private void assignNameToExistingNode(String newName, MxNode deviceObj ) 
	{
		boolean changed = false;
		if ( deviceObj == null  ) {
			myDebug.error("set name on null node");
			return;
		}
		MxNode origNode = (MxNode)deviceObj.clone();

		myDebug.fine("device object " + deviceObj.getDebugString() + " may be renamed to " + newName);
		String origName = deviceObj.getDeviceName();
		String origFQName  = deviceObj.getHostName();
		if (deviceObj.getSWAttribute("nonuniquehostname") != null) {
			haveSameHostNameDiffDomain = true; 
		}
		// For nodes that share a short name across domains, the target name is forced to the
		// node's own host name. This keeps the qualified name, so it is not overwritten by the
		// short name.
		if ( haveSameHostNameDiffDomain) {
			newName = deviceObj.getHostName();
		}


		// This dereferences origName. A node with a null device name would throw here.
		if ( origName.equalsIgnoreCase(newName) ) {
			myDebug.fine("told to set name, but names do not differ, don't waste time...");
			return;
		}

		try {
			// Check to see if we don't want to rename because our custom name is the same as the sysName of the device.
			String myDevSnmpSysName = deviceObj.getDeviceName(1);
			if ((myDevSnmpSysName != null) && (myDevSnmpSysName.trim().length() > 0)) {
				myDebug.finer("On assignName, the sysname is " + myDevSnmpSysName);
				boolean okToRename = false;
				if( ((origName!=null) && (origName.equalsIgnoreCase(myDevSnmpSysName) == false))
						|| (newName.equalsIgnoreCase(myDevSnmpSysName) == true)
				){
					okToRename = true;
				}

				// Do not rename when the current host name matches the sysName.
				if ((origFQName != null) && (origFQName.equalsIgnoreCase(myDevSnmpSysName))) {
					okToRename = false;
				}
				if(okToRename)
				{

					myDebug.finer("On assignName, ok to rename - does not match sysName ");
					if (InetXe.isValidIp(origName) && !InetXe.isValidIp(newName)) {
						changed = true;
						deviceObj.setDeviceName(newName);
						myDebug.finer("Current name is " + origName + " and now it is " + newName);
					} else if (!InetXe.isValidIp(origName) && !InetXe.isValidIp(newName)) {
						changed = true;
						deviceObj.setDeviceName(newName);
						myDebug.finer("Current name is " + origName + " and now will be " + newName);
					} else if (deviceByName == null) {
						changed = true;
						deviceObj.setDeviceName(newName);
						myDebug.finer("Current name is " + origName + " and now it will be" + newName);
					}

					// if no real fdqn name has been set use resolved name
					if ((dnsName != null) && (!dnsName.equals(addressUsed)) && (!deviceObj.getHostName().equals(dnsName))) {
						changed = true;
						deviceObj.setHostName(dnsName);
					} else if (deviceByName == null) {
						changed = true;
						deviceObj.setHostName(dnsName);
					}
				}
				else
				{
					myDebug.fine("device object " + deviceObj.getDebugString() + " not renamed to " + newName
							+ " current name matches SNMP sysname " + origName);

					// Keep the current name and remember the other DNS names of this node.
					List otherFDNSNames = deviceObj.getClientAttributeList(OTHER_HOST_NAME);
					if (otherFDNSNames == null)
					{
						otherFDNSNames = new ArrayList();
					}
					if (dnsName != null && dnsName.length() > 0 && !otherFDNSNames.contains(dnsName))
					{
						otherFDNSNames.add(dnsName);
					}
					if (deviceObj.getHostName() != null && deviceObj.getHostName().length() > 0
							&& !otherFDNSNames.contains(deviceObj.getHostName()))
					{
						otherFDNSNames.add(deviceObj.getHostName());
					}
					if (otherFDNSNames.size() > 0)
					{
						deviceObj.setClientAttributeList(OTHER_HOST_NAME, otherFDNSNames);
					}
					newName = origName;
				}
			}
			else 
			{
				// No SNMP sysName, so take the new name unless it would replace a name with an IP address.
				if (InetXe.isValidIp(origName)) {
					if (!InetXe.isValidIp(newName)) {
						changed = true;
						deviceObj.setDeviceName(newName);
					}
				} else {
					if (!origName.equalsIgnoreCase(newName) && !InetXe.isValidIp(newName)) {
						changed = true;
						deviceObj.setDeviceName(newName);
					}
				}
				if ((dnsName != null) && (dnsName.length() > 0) && (!dnsName.equals(addressUsed)) && (!deviceObj.getHostName().equals(dnsName))) {
					changed = true;
					deviceObj.setHostName(dnsName);
				}
			}
		} catch (MxInvalidNodeNameException ex) {
			myDebug.exception(ex);
		}
		try {
			if ( changed ) {
				MxNodeController.getDefaultControllerNoEx().renameNode(new MxCoreTransaction(), origNode, deviceObj);
				lmBean licenseBean = new lmBean();
				licenseBean.lmReconcile( origNode, deviceObj );
			}
		} catch (MxNodeIsNotLockedException ex) {
			myDebug.exception(ex);
		} catch (MxObjectPersistenceException ex) {
			myDebug.exception(ex);
		} catch (MxUndefinedNodeException ex) {
			myDebug.exception(ex);
		} catch (MxInvalidNodeOperationException ex) {
			myDebug.exception(ex);
		} catch (MxDuplicateNodeException ex) {
			myDebug.exception(ex);
		} catch (MxInvalidTransactionException ex) {
			myDebug.exception(ex);
		}
	}

	/**
	 * 
	 * Assign a new name to the old device object, as its identity has been seen with a new name
	 * 
	 * @param name
	 * @param deviceObj
	 */
	private void assignNameToOldDevice(String name, MxNode deviceObj) {
		assert deviceObj != null;
		boolean changed = false;
		MxNode origNode = (MxNode)deviceObj.clone();
		myDebug.fine( " old device object " + deviceObj.getDebugString() + " may be renamed to " + name);
		try {
			String tmpName = deviceObj.getDeviceName();
			// This clears one bit of the defaults mask before the rename.
			deviceObj.setDefaultsMask(false, 1073741824 );
			deviceObj.setDeviceName(name);
			if ( deviceObj.getHostName() != null && 
					(deviceObj.getHostName().equalsIgnoreCase(tmpName) || deviceObj.getHostName().toLowerCase().startsWith( tmpName.toLowerCase()))) {
				myDebug.fine("Will also rest hostName on rename " + deviceObj.getHostName());
				deviceObj.setHostName("" );
			}
			myDebug.fine( "Current name (TMPNAME) was " + tmpName + " and now it is " + name);
		} catch (MxInvalidNodeNameException ex) {
			myDebug.exception(ex);
		}
		try {
			MxNodeController.getDefaultControllerNoEx().renameNode(new MxCoreTransaction(), origNode, deviceObj);
			lmBean licenseBean = new lmBean();
			licenseBean.lmReconcile( origNode, deviceObj );
		} catch (MxNodeIsNotLockedException ex) {
			myDebug.exception(ex);
		} catch (MxObjectPersistenceException ex) {
			myDebug.exception(ex);
		} catch (MxUndefinedNodeException ex) {
			myDebug.exception(ex);
		} catch (MxInvalidNodeOperationException ex) {
			myDebug.exception(ex);
		} catch (MxDuplicateNodeException ex) {
			myDebug.exception(ex);
		} catch (MxInvalidTransactionException ex) {
			myDebug.exception(ex);
		}
	}

	/**
	 * Retrieves a single device based on hostname or address
	 * 
	 * @return the MxNode found by name, or null
	 */
	private final MxNode findDeviceByName()
	{
		MxNode searchDevice = null;
		DebugOutput.log( myDebug, 25, "In findDeviceByName : dnsName = " + dnsName );

		MxNode fullDnsDev = null;
		// did we get a full DNS name 
		if ( isPassedInNameFullDns ) {
			try {
				fullDnsDev = MxNodeController.getDefaultControllerNoEx().getNodeByHostname( dnsName );
			} catch ( MxUndefinedNodeException ex ) {
				fullDnsDev  = null;
			}
			myDebug.fine( "findDeviceByName: search dns name="+dnsName+" host name="+shortHostName+" is dns flag="+isPassedInNameFullDns );
			if ( fullDnsDev != null ) {
				myDebug.finer("Device found by full dns name is not null and it is : " + fullDnsDev.getHostName());
				searchDevice = fullDnsDev;
				if (searchDevice.getSWAttribute("nonuniquehostname") != null) {
					haveSameHostNameDiffDomain = true;
				}
				assignNameToExistingNode( shortHostName, searchDevice );
			} else {
				DebugOutput.log( myDebug, 25, "Device not found by full DNS name, and the name passed in was a full dns name " + fullDnsDev );
			}
		}

		if ( searchDevice == null ) {
			MxNode simpleNameDev = null;
			myDebug.finer("Resolver Didn't get it by full dns so lets get it the by just host name " + shortHostName);
			boolean tildePrefixAdded = false; 
			String alternateWinsName;
			// For example, "is~srv" also tries "srv", and "srv" also tries "is~srv". The matched
			// node is renamed to the short name only in the second case, when the prefix was
			// added.
			if (shortHostName.startsWith("is~")) { 
				alternateWinsName = shortHostName.substring(3); 
			} else {
				alternateWinsName = "is~" + shortHostName; 
				tildePrefixAdded = true;
			}

			if ( myDebug.check(25) ) {
				myDebug.fine("Discovery Resolver looking for device named " + shortHostName + " or alt name " + alternateWinsName );
			}
			try {
				try
				{
					simpleNameDev = MxNodeController.getDefaultControllerNoEx().getNodeByNodeOrHostName(shortHostName, false);
					searchDevice = simpleNameDev;
					if (isCmsAdd)
					{
						assignNameToExistingNode(shortHostName, searchDevice);
					}
				}
				catch (MxUndefinedNodeException ex)
				{
				}
				catch (MxInvalidNodeNameException ex)
				{
				}

				if ( searchDevice == null ) {
					try {
						simpleNameDev = MxNodeController.getDefaultControllerNoEx().getNodeByNodeOrHostName(alternateWinsName, false);
					} catch (MxUndefinedNodeException ex) {
					} catch (MxInvalidNodeNameException ex) {
					}
					searchDevice = simpleNameDev;
					if (searchDevice != null)
					{
						if ( tildePrefixAdded )
						{
							assignNameToExistingNode(shortHostName, searchDevice);
						}
					}
					else
					{
						// look by the address put in old name just in case we missed it by proposed name
						try
						{
							if ( addressUsed != null )
							{
								searchDevice = MxNodeController.getDefaultControllerNoEx().getNodeByNodeOrHostName(addressUsed, false);
								assignNameToExistingNode(shortHostName, searchDevice);
							}
						}
						catch (MxUndefinedNodeException ex)
						{
						}
						catch (MxInvalidNodeNameException ex2)
						{
						}
					}
				}
			} catch (Exception e) {
				myDebug.exception(e);
			}
		}

		if ( fullDnsDev == null ) {
			try {
				fullDnsDev = MxNodeController.getDefaultControllerNoEx().getNodeByHostname( dnsName );
			} catch (MxUndefinedNodeException ex) {
			}
		}
		if ( searchDevice != null ) {
			myDebug.finer("Discovery Resolver checking for device by name " + shortHostName + " Found possible device object " + searchDevice );
		}
		// A node found only by short name whose host name is a different full DNS name is renamed
		// to that full name and marked nonuniquehostname. The caller then creates a separate node.
		// CMS adds skip this check.
		if ( !isCmsAdd && fullDnsDev == null && searchDevice != null && isPassedInNameFullDns && searchDevice.getHostName() != null ) {
			// if there is no exact match on the host name with dns all we are doing is a match by alternate name which are going to be false positives, so reject them except in CMS case
			boolean isFullDns = checkIfIsFullDns( searchDevice.getHostName() );
			if ( isFullDns ) {
				// update the search device to be named by its full host name
				try {
					searchDevice.setDeviceName(searchDevice.getHostName());
					searchDevice.setClientAttribute("nonuniquehostname", "true");
					MxNodeController.getDefaultControllerNoEx().modifyNode( new MxCoreTransaction(), searchDevice, false );
				} catch (MxException ex) {
					myDebug.exception(ex);
				}
				searchDevice = null;
				haveSameHostNameDiffDomain = true;
				myDebug.log( 20, "The device found by name had a DNS name and it was not found by the passed in DNS name - will not use " + shortHostName );
			}
		}
		return searchDevice;
	}

	/**
	 * Given a string name this routine will check to see if the name is a full DNS name
	 * 
	 * @param someName the name we want to check
	 * @return true if the name is FQDN otherwise false
	 */
	public static boolean checkIfIsFullDns(String someName) {
		if (someName.length() == 0) {
			return false;
		}

		int dotCnt = 0;
		boolean hasNonNumber = false;
		for (int i = 0; i < someName.length(); i++) {
			char wrkChar = someName.charAt(i);
			if (wrkChar == '.') {
				dotCnt++;
			} else if (!Character.isDigit(wrkChar)) {
				hasNonNumber = true;
			}
		}

		if (hasNonNumber) {
			if (dotCnt > 0) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}



	/**
	 * No GUID match so create a new pending node from the source node and add it to the discovery cache
	 * 
	 * @param sourceNode node to copy
	 * @param clearUuids whether to clear the agent UUID and unique identifier of the copy
	 * @return the new node
	 */
	private MxNode createNewDevice(MxNode sourceNode, boolean clearUuids)
	{
		myDebug.fine("  <----- in DiscoverySystemResolver: createNewDevice  ----->"); 
		int defaultsMask;
		MxNode theNewNodeObject = (MxNode) sourceNode.clone();
		theNewNodeObject.setObjectID(new MxObjectID());
		theNewNodeObject.setGUID(null);
		if(clearUuids){
			theNewNodeObject.setAgentUUID("");
			theNewNodeObject.setUniqueIdentifier("");
		}
		theNewNodeObject.clearDeviceState();
		theNewNodeObject.setDevicePending();

		try {
						
			if ( haveSameHostNameDiffDomain ) {
				theNewNodeObject.setDeviceName( dnsName );
				theNewNodeObject.setSWAttribute("nonuniquehostname", "true");
				myDebug.fine("  have same host name diff domain, set device name to dnsName="+dnsName);
			} else {
				theNewNodeObject.setDeviceName( this.shortHostName );
				myDebug.fine("  have same host name diff domain, set device name to shorthostname="+shortHostName);
			}
			if ( dnsName != null && !dnsName.equals( this.addressUsed ) ){
				theNewNodeObject.setHostName(dnsName);
				myDebug.fine("  dns name is not an ip address, set host name to dns name="+dnsName);
			}			
			if ( this.deviceByAddress != null ) { 
				/* This device was already using the IP address used on this new node object */
				moveAddressFromDeviceOneToDeviceTwo(this.deviceByAddress, theNewNodeObject, addressUsed);
				// The old owner is renamed only if it was named after this host or this address,
				// so that the new node can take the name without a clash.
				if ( deviceByAddress.getNameString().equalsIgnoreCase(this.shortHostName) || deviceByAddress.getNameString().equals(this.addressUsed) ) {
					if ( deviceByAddress.getWorkingAddress() != null ) { 
						assignAddressAsNameToDevice ( deviceByAddress.getWorkingAddress(), deviceByAddress  );
					} else {
						assignNameToOldDevice(createOrphanName(deviceByAddress), deviceByAddress);
					}
				}
				myDebug.fine("  moveAddressFromDeviceOneToDeviceTwo");
			}

			/// DEFAULTS CODE
			if(theNewNodeObject.getSnmpTimeOut() == 0){
				theNewNodeObject.setSnmpTimeOut(Integer.parseInt(GlobalSettings.getProperty("NetworkTimeout", "2")));
			}
			if(theNewNodeObject.getSnmpRetry() == 0){
				theNewNodeObject.setSnmpRetry(Integer.parseInt(GlobalSettings.getProperty("NetworkRetries", "2")));
			}			
			if(theNewNodeObject.getIcmpTimeOut() == 0){
				theNewNodeObject.setIcmpTimeOut(Integer.parseInt(GlobalSettings.getProperty("IcmpTimeout", "2")));
			}
			if(theNewNodeObject.getIcmpRetry() == 0){
				theNewNodeObject.setIcmpRetry(Integer.parseInt(GlobalSettings.getProperty("IcmpRetries", "2")));
			}

			// This marks every default bit as in use. Stored SNMP or WBEM credentials then clear
			// their own bits below, 3 for SNMP and 192 for WBEM.
			defaultsMask = 511;
			theNewNodeObject.setDefaultsMask( true, defaultsMask );

			// Check to see if node already exists in node security
			MxCredential snmpCred;
			// The lock is on this instance, not on a static object, so it does not keep two
			// resolvers from creating the shared controller at the same time.
			synchronized(this) {
				if (ourNodeAccessController == null) {
					try {
						ourNodeAccessController = MxNodeAccessControllerFactory.getNodeAccessController();
					} catch (MxProtocolException mpe) {
						myDebug.log(10, " -- no wbem credential defined in the nodesecurity.xml file --\n" + mpe );
						myDebug.exception(mpe);
					} catch (Exception e) {
						myDebug.log(10, " -- exception --\n" + e );
						myDebug.exception(e);
					}
				}

				snmpCred = null;
			}
			try {
				snmpCred = ourNodeAccessController.getNodeCredential(theNewNodeObject.getDeviceNameStandard(), "snmp");
			} catch (Exception ex) {
			}
			if (snmpCred != null && snmpCred.getUsername() != null) {
				myDebug.fine("node security has existing entry for a node, will not use defaults initially ");
				theNewNodeObject.setDefaultsMask(false, 3);
			}

			// Check to see if node already exists in node security
			MxCredential wbemCred = null;
			try {
				wbemCred = ourNodeAccessController.getNodeCredential(theNewNodeObject.getDeviceNameStandard(), "wbem");
			} catch (Exception ex) {
			}
			if (wbemCred != null && wbemCred.getUsername() != null) {
				myDebug.log(15,"node security has existing wbemCred entry for a node, will not use defaults initially ");
				theNewNodeObject.setDefaultsMask(false, 192 );
			}

			
			MxNodeController.getDefaultControllerNoEx().addNodeToCacheForDiscovery(new MxCoreTransaction(), theNewNodeObject);
			myDebug.fine("   Discovery Resolver: Created new MxNode object {0} id {1} in cache for identification thread to run, not in db yet", new Object[] {theNewNodeObject.getNameString(),theNewNodeObject.getGUID()});
		} catch (Exception ex) {
			myDebug.error("GUID: Exception on create/update device " + ex);
			myDebug.exception(ex);
		}
		return theNewNodeObject;
	}

	/**
	 * The device has been found by its identifiers; reconcile it with what was found by name and by address
	 * 
	 * <UL>
	 * <LI> Not found by name: set the name and take over the addresses
	 * <LI> Found by name only: rename the other node found by name (to its discovered name, its address, or an Orphan name) and take over the addresses
	 * <LI> Found by name and address: see canWeIdentifyDeviceByGuidPart4
	 * </UL>
	 */
	private MxNode handleDeviceByIdentifierResolving( ) {
		myDebug.fine("handleDeviceByIdentifierResolving, aka UniqueID/GUID "+ addressUsed +" name "+ shortHostName  );

		MxNode theDiscoveredDevice = deviceByGUID;

		if ( deviceByName == null ) {
			// didn't find by name so just set the name and if don't have address nothing more to do
			assignNameToExistingNode(this.shortHostName, deviceByGUID);           
			if ( deviceByAddress == null ) {
				// did not find by address or name so just associate address/note
				if ( sourceNode.getIPAddressList() != null ) {
					Iterator<String> ipIter = sourceNode.getIPAddressList().iterator();
					while( ipIter.hasNext() ) {
						String curAddress = ipIter.next();
						assignAddressToDevice(curAddress, deviceByGUID);
					}
				}
			} else if ( !deviceByGUID.equals( deviceByAddress ) ){
				moveAddressFromDeviceOneToDeviceTwo (deviceByAddress, deviceByGUID, addressUsed);
			}
		} else if ( deviceByAddress == null ) {
			// Not found by ADDRESSS
			if ( deviceByName.getKey() == deviceByGUID.getKey() ) {
				// just one and the same must be the IP address now so append it
				if ( sourceNode.getIPAddressList() != null ) {
					Iterator<String> ipIter = sourceNode.getIPAddressList().iterator();
					while( ipIter.hasNext() ) {
						String curAddress = ipIter.next();
						assignAddressToDevice(curAddress, deviceByGUID);
					}
				} 
			} else {
				// a different node has this name: give it back its discovered name, or else its address
				if ( deviceByName.getWorkingAddress() != null ) {
					// A node that was renamed by the user gets its discovered name back. Otherwise
					// it is renamed to its own address.
					if ( !deviceByName.getDiscoveredName().equals(deviceByName.getName()) ) {
						assignNameToOldDevice ( deviceByName.getDiscoveredName().toString(), deviceByName );
					} else {
						assignAddressAsNameToDevice ( deviceByName.getWorkingAddress(), deviceByName );
					}
				} else {
					// no address for old device so we have to assign a special name
					assignNameToOldDevice(createOrphanName(deviceByName), deviceByName);
				}
				if ( sourceNode.getIPAddressList() != null ) {
					Iterator<String> ipIter = sourceNode.getIPAddressList().iterator();
					while( ipIter.hasNext() ) {
						String curAddress = ipIter.next();
						assignAddressToDevice(curAddress, deviceByGUID);
					}
				}          
				assignNameToExistingNode(this.shortHostName, deviceByGUID);
			}
		} else {
			theDiscoveredDevice = canWeIdentifyDeviceByGuidPart4();
		}
		return theDiscoveredDevice;
	}

	/**
	 * Final part of GUID/UUID identification, now we have to decide what to do in each case, rename another systems old name, add orphan name, etc
	 */
	private MxNode canWeIdentifyDeviceByGuidPart4() {
		DebugOutput.log( myDebug, 30, "Starting part 4 of GUID ID " + addressUsed +" name "+ shortHostName + " Guid Dev " + deviceByGUID + " IP dev " + deviceByAddress + " name dev "+deviceByName); 

		if ( deviceByGUID.equals( deviceByName ) && !deviceByGUID.equals( deviceByAddress ) ) {
			// they are the same so just move addr get rid of old one, address by address to other
			moveAddressFromDeviceOneToDeviceTwo( deviceByAddress, deviceByGUID, addressUsed);
			if ( deviceByAddress.getWorkingAddress() != null ) {
				assignAddressAsNameToDevice ( deviceByAddress.getWorkingAddress(), deviceByAddress );
			} else {
				assignNameToOldDevice(createOrphanName(deviceByAddress), deviceByAddress);
			}
		} else if (!deviceByGUID.equals( deviceByName ) && deviceByGUID.equals( deviceByAddress ) ) {
			// This is a move by name
			if ( deviceByName.getWorkingAddress() != null ) {
				assignAddressAsNameToDevice ( deviceByName.getWorkingAddress(), deviceByName );
			} else {
				assignNameToOldDevice(createOrphanName(deviceByName), deviceByName);
			}
			assignNameToExistingNode( this.shortHostName, deviceByGUID );            
		} else if ( !deviceByGUID.equals( deviceByName ) && !deviceByGUID.equals( deviceByAddress ) ) {
			// all three found are different: move the IP to the device found by GUID and rename the other two
			moveAddressFromDeviceOneToDeviceTwo( deviceByAddress, deviceByGUID, addressUsed);              
			if ( deviceByAddress.getWorkingAddress() != null ) {
				assignAddressAsNameToDevice ( deviceByAddress.getWorkingAddress(), deviceByAddress );
			} else {
				assignNameToOldDevice(createOrphanName(deviceByAddress), deviceByAddress);
			}                       
			// The rename by name is skipped when it is the same node already renamed by address,
			// so a node is not renamed twice.
			if ( !deviceByAddress.equals(deviceByName) ) {
				// if we didn't do anything to it by address do it by name
				if ( deviceByName.getWorkingAddress() != null ) {
					assignAddressAsNameToDevice ( deviceByName.getWorkingAddress(), deviceByName );
				} else {
					assignNameToOldDevice(createOrphanName(deviceByName), deviceByName);
				}
			}
			assignNameToExistingNode( this.shortHostName, deviceByGUID );            
		} else if ( deviceByGUID.equals( deviceByName ) && deviceByGUID.equals( deviceByAddress ) )   { 
			// just one and the same must be the IP address now
			assignNameToExistingNode(this.shortHostName, deviceByGUID);
		}

		return deviceByGUID;
	}

	/**
	 * Moves an address from one device object to another
	 * 
	 * @param fromDevice device to remove the address from
	 * @param toDevice device to add the address to
	 * @param address we are moving
	 */
	private void moveAddressFromDeviceOneToDeviceTwo (MxNode fromDevice, MxNode toDevice, String address ) {
		DebugOutput.log( myDebug, 20, "Moving IP " + address + " from dev1 " + fromDevice.getDebugString() + " to two " + toDevice.getDebugString());
		fromDevice.removeIPAddress(address);                                    
		toDevice.setPrimaryIPAddress(address);                                    
		if ( isAutoDiscovery)
		{
			myDebug.fine("checking IPs on node to see if they still respond, clean old ones that dont ");
			NodePinger.verifyIPAddresses(toDevice);
		}

		try {
			if ( !fromDevice.isDevicePending() ) {
				MxNodeController.getDefaultControllerNoEx().modifyNode( new MxCoreTransaction(), fromDevice, false );
			}
			if ( !toDevice.isDevicePending() ) {
				MxNodeController.getDefaultControllerNoEx().modifyNode( new MxCoreTransaction(), toDevice, false );
			}
		} catch (MxException ex) {
			myDebug.exception(ex);
		}
	}


}
