package com.hp.mx.core.tools.identification;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.GenericReplyEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.controllers.MpoController;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.MgmtProtoType_t;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.nodemanager.NodePinger;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusPersistenceException;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.nodemanager.NodeSubTypeMapper;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlPersistenceException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.taskmanager.MxAutomationJobIfc;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCCategories;
import com.hp.mx.core.tools.datacollection.DcCoordinator;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.discovery.DiscoveryDoneJMSMessageBody;
import com.hp.mx.core.tools.discovery.DiscoveryEventData;
import com.hp.mx.core.tools.discovery.DiscoveryJMSPublisher;
import com.hp.mx.core.tools.discovery.DiscoverySystemResolver;
import com.hp.mx.core.tools.licensing.GatherLicenseData;
import com.hp.mx.core.tools.swmaintenance.SWDeploymentDcComp;
import com.hp.mx.core.tools.wakeonlan.RmWakerDcComp;
import com.hp.mx.core.utilities.UniqueIdentifierUtility;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.dtf.MxTargetOutput;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.portal.lm.lmBean;
import com.hp.mx.security.DetermineTrustStatus;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Runnable that identifies a device: runs the identification plug-ins, applies the discovery filter,
 * resolves duplicates, adds or updates the node, then gathers license, trust, simple DC and association data.
 */

public class DeviceIdentifyThread implements Runnable 
{
	private MxNode myDevice;                               // device being identified
	private MxNode mySourceNodeData = null;                // node attributes from discovery 
	private DiscoveryEventData mySourceOfDiscoveryRequest = null;  // object describing source of discovery request that started identification 
	private int errorOcurred = 0;
	private int operationId=0;

	private static final String OTHER_HOST_NAME = "OtherHostName";
    private boolean mySkipIdentifers = false;
    private AutomationEvent myDiscEvent = null;
    
    String myDbgStr = "?";
    
    // --- timer stuff 
    long startTime = 0;
    long totAllTime = 0;
    long stDcTime = 0;
    long totDcTime = 0;
    long stAssocTime = 0;
    long totAssocTime = 0;
    long stLicTime = 0;
    long totLicTime = 0;
    long stTrustTime = 0;
    long totTrustTime = 0;
    long cnt;
    
    private IdentifierCoordinator myIdCoordinator;   // 1 per thread
    private MxRunnableTask    myCurrentTask;         // task for job
    private MxJob             myJob;                 // job for targets 
    private MxTargetStatus    myJobTargetStatus;     // target status
    public static DeviceStatusSource statusSrcPING = null;
    // ---
    private Vector myDcCategoryList=null;        // list for special simple DC ID only
    private static DebugSubsystem myDebug = new DebugSubsystem(
    		DeviceIdentifyThread.class, "The identification tool debugs ");
    private String myThreadId;  // for debug only
    private UniqueIdentifierUtility myUniqueIdentUtil = new UniqueIdentifierUtility();
    
    /**
     * runs ID with default thread group
     */
    public DeviceIdentifyThread() 
    {
    	this("", Thread.currentThread().getThreadGroup());
    }
    
    /**
     * Creates the identify thread with its own IdentifierCoordinator in the given thread group.
     */
    public DeviceIdentifyThread(String ID, ThreadGroup parentThreadGroup) 
    {
    	myThreadId = ID;   // --- for debug, passed in by the creator of this thread
		myIdCoordinator = new IdentifierCoordinator(myThreadId, parentThreadGroup);   // --- 1 per identify thread
    }     
    
    /**
     * Associates this ID thread to its task
     * @param curTask - the task being run
     */
    protected void setRunnableTaskObject(final MxRunnableTask curTask)
    {
	    myCurrentTask=curTask;
    }

    /**
     * Used to indicate Job, if 1 exists for this run.
     * Allows for job status to be supplied.
     * 
     * @param theJob
     */
    protected void setJob(final MxJob theJob)
    {
	    myJob=theJob;
    } // end of method setJob

    /**
     * Method to set MxTarget status as it is reported by the thread.
     * 
     * @param jobTargetStatus
     */
    protected void setTargetStatus(final MxTargetStatus jobTargetStatus)
    {
	    myJobTargetStatus=jobTargetStatus;
    }
    
    /**
     * @return the target status for THIS device as part of this job  
     */
    protected MxTargetStatus getTargetStatus()
    {
    	return myJobTargetStatus;
    }

    public void setDevice(final MxNode d) 
    {
	    myDevice = d;
    }
    
    public MxNode getDevice() 
    {
    	return myDevice; 
    }

    public void setSourceNodeData(final MxNode srcNode) 
    {
    	mySourceNodeData = srcNode;
    }

    public void setSourceDiscoveryRequest(final DiscoveryEventData srcReq) 
    {
    	mySourceOfDiscoveryRequest = srcReq;
    }
    
    public DiscoveryEventData getSourceOfDiscoveryRequest() 
    {
	    return mySourceOfDiscoveryRequest;
    }

    public void setDiscoveryEvent(final AutomationEvent discEvent) 
    {
	    myDiscEvent=discEvent;
    }
  
    /**
     * Param indicates if plugins are skipped.
     * @param skipId - true skips all plug-ins
     */
    public void setSkipIdentificationPlugis(final boolean skipId)
    {
    	mySkipIdentifers=skipId;
    }
    
    public void clear() 
    {
    	myDebug.fine(" device identifythread is cleared");
    	myDevice = null;
    	mySourceNodeData = null;
    	mySourceOfDiscoveryRequest = null;
    	myCurrentTask=null;
    	myJobTargetStatus=null;
    	mySkipIdentifers=false;
    	myJob=null;
    	myDiscEvent=null;
    	errorOcurred = 0;
    	operationId = 0;
    }

	public void setOpId(int opId) 
	{
		operationId = opId;
	}	

	public int getOpId() {
		return operationId;
	}

	public void getStatusHdr(StringBuffer sb)
	{
        sb.append("<tr><td>Thread ID</td><td>device</td><td>cur time (ms)</td><td>Tot avg</td>");

		myIdCoordinator.getStatusHdr(sb);
        sb.append("<td>License</td><td>trust</td><td>DC time</td><td>Assoc time</td></tr>");
	}
	
	public void getStatus(StringBuffer sb)
	{
        sb.append("<tr><td>"+myThreadId+" "+myDbgStr+"</td>");
        if (myDevice==null)
        {
            sb.append("<td>no node </td>");
            sb.append("<td>not running</td>");
        }
        else
        {
        	sb.append("<td>"+myDevice.getDebugString()+"</td>");
        	if (startTime != 0)
        		sb.append("<td><span style='color:blue; font-weight:bold;'>"+(System.currentTimeMillis()-startTime)+"</span></td>");
        	else
        		sb.append("<td>not running</td>");
        }
        if (cnt>0)
        {
        	sb.append("<td>");
        	sb.append(totAllTime/cnt);
        	sb.append("</td>");
        }
        else
        {
        	sb.append("<td>");
        	sb.append("</td>");
        }
		myIdCoordinator.getStatus(sb);
		
		if (cnt>0)
        {
        	sb.append("<td>");
        	if (stLicTime > 0)
        	{
        		sb.append("<span style='color:blue; font-weight:bold;'>");
        		sb.append(System.currentTimeMillis() - stLicTime);
        		sb.append("</span>");
        	}
        	else
        	{
        		sb.append(totLicTime/cnt);
        		sb.append(" (avg)");
        	}
        	sb.append("</td>");
        	
        	sb.append("<td>");
        	if (stTrustTime > 0)
        	{
        		sb.append("<span style='color:blue; font-weight:bold;'>");
        		sb.append(System.currentTimeMillis() - stTrustTime);
        		sb.append("</span>");
        	}
        	else
        	{
        		sb.append(totTrustTime/cnt);
        		sb.append(" (avg)");
        	}
        	sb.append("</td>");
        	
        	sb.append("<td>");
        	if (stDcTime > 0)
        	{
        		sb.append("<span style='color:blue; font-weight:bold;'>");
        		sb.append(System.currentTimeMillis() - stDcTime);
        		sb.append("</span>");
        	}
        	else
        	{
        		sb.append(totDcTime/cnt);
        		sb.append(" (avg)");
        	}
        	sb.append("</td>");
        	
        	sb.append("<td>");
        	if (stAssocTime > 0)
        	{
        		sb.append("<span style='color:blue; font-weight:bold;'>");
        		sb.append(System.currentTimeMillis() - stAssocTime);
        		sb.append("</span>");
        	}
        	else
        	{
        		sb.append(totAssocTime/cnt);
        		sb.append(" (avg)");
        	}
        	sb.append("</td>");
        }
        else
        {
        	sb.append("<td>");
        	sb.append("</td>");
        	sb.append("<td>");
        	sb.append("</td>");
        	sb.append("<td>");
        	sb.append("</td>");
        	sb.append("<td>");
        	sb.append("</td>");
        }
		sb.append("</tr>");
	}
	
	public int getErrorCode() {
		return errorOcurred;
	}	
    public void run() 
    {
		myDebug.fine(" <<<--- device identifythread started running... --->>>");
		
		// --- timing stuff 
        startTime = System.currentTimeMillis();
        boolean respondedToPing = true;
        myDbgStr = "started ";
        int pingRespond = 0;    // --- ping return value
        
        // mark target status of job as RUNNING
		if (myJobTargetStatus!=null)
		{
			myJobTargetStatus.setState(MxTargetState_t.RUNNING);
			updateCurrentTargetStatus(myJobTargetStatus);
		}
		
		// Every early return still sends the discovery response so a requester waiting for the add
		// is released.
		if (myDevice == null || myDevice.isDeviceDeleted()) 
		{
			if (myJobTargetStatus!=null)
			{
				myJobTargetStatus.setState(MxTargetState_t.FAILED);
				updateCurrentTargetStatus(myJobTargetStatus);
			}
	        myDbgStr = "fail ";
		    sendDiscoveryResponseIfNeeded();

			myDebug.fine("Node not identified, marked deleted " + (myDevice != null ? String.valueOf(myDevice.getKey()) : "null"));
		    return;
		}
		
		try 
		{
			// Reload the node from cache/db so later steps work on the stored copy, not the object
			// handed in by the caller.
			myDevice = MxNodeController.getDefaultControllerNoEx().getReadOnlyNodeObject(myDevice.getObjectID());
			myDebug.fine(" >>> DeviceIdentyThread: Found MxNode [" + myDevice.getName().toString() + "] in cache/db ");
		}
		catch (MxUndefinedNodeException ex1) 
		{
		  sendDiscoveryResponseIfNeeded();
		  myDebug.error("??? DeviceIdentyThread: Failed to find MxNode [" + myDevice.getName().toString() + "] in cache " + ex1.getMessage());
		  return;
		}
       
		// --- check if node can be polled.  If can't be polled - skip it
		if (myDevice.canDeviceBePolled() == false && myDevice.isDeviceInDB() == true)
		{
			// NOTE, sourceData is from disc request, SO can be null
			if (mySourceNodeData != null &&
				mySourceNodeData.getActualSnoozeTime() == -4)
			{
				if (myJobTargetStatus!=null)
				{
					myJobTargetStatus.setState(MxTargetState_t.SKIPPED);
					updateCurrentTargetStatus(myJobTargetStatus);
				}
		        myDbgStr = "no poll ";

				sendDiscoveryResponseIfNeeded();

				myDebug.fine("Node not identified, marked as not pollable " + myDevice.getKey());
				return;
			}
		}
			
			
		try{
			String address = myDevice.getWorkingAddress();
			myDebug.important("Identification: Started Working address for "+myDevice.getDeviceNameStandard()+" ip "+address, new Object[0]);
			if(null == address)
			{
				respondedToPing = false;
				myDebug.important("  <<<<<<<<<====IP address is null = "+pingRespond+", for dev="+myDevice.getDeviceNameStandard()+" ====>>>>>>> ", new Object[0]);
			}
			else
			{
    			pingRespond = NodePinger.PingDetail(myDevice);
    			respondedToPing = isDeviceRespondedToPing(myDevice, address, pingRespond);
    			myDebug.important("  <<<<<<<<<====Node Reachable state = "+pingRespond+", for dev="+myDevice.getDeviceNameStandard()+" ====>>>>>>> ", new Object[0]);
			}	

			DeviceIdentificationData theIdInfoData = new DeviceIdentificationData();
			myDebug.important(" ===> new DeviceIdentificationData is created "+myDevice.getDeviceNameStandard(), new Object[0]);			
			// run the identification plugins through the coordinator, results go into theIdInfoData
			if (!mySkipIdentifers)
			{
				appendMxTargetStatusOutput(getTargetStatus(), "startId", null);
		        myDbgStr = "Run Id coordinator";

				myIdCoordinator.setDevice(myDevice);
				myIdCoordinator.setSourceNodeData(mySourceNodeData);
				myIdCoordinator.setDeviceResponding(respondedToPing);
				myIdCoordinator.setRunnableTaskObject(myCurrentTask);
				myIdCoordinator.setDiscoveryRequestSource(mySourceOfDiscoveryRequest);
				myIdCoordinator.setIdStateData(theIdInfoData);
				myIdCoordinator.setIdThread(this);
				
				myDebug.fine("<<<<<<------ Starting Identification plug-ins for dev="+ myDevice.getDeviceNameStandard() + "------>>>>>>");
				
				myIdCoordinator.startIdentification();
				
				// A plug-in may mark the device deleted; the run still continues to the filter and
				// resolve steps after the reply is sent, and target status is set FAILED without
				// being reported until the next update.
				if (myDevice.isDeviceDeleted()) 
				{
					if (myJobTargetStatus!=null)
					{
						myJobTargetStatus.setState(MxTargetState_t.FAILED);
					}
			        myDbgStr = "done";
					sendDiscoveryResponseIfNeeded();
				}
			}
			else
				myDbgStr = "Skip Id coordinator";
            myDbgStr = "Check Filter";
            // Only a pending node, one not yet in the database, is filtered; a node already stored
            // is never deleted by the filter.
            if (myDevice.isDevicePending() == true)	
            {
            	boolean passesFilter = doesDevicePassFilter(theIdInfoData);
            	
            	if (!passesFilter) 
            	{
            		appendMxTargetStatusOutput(getTargetStatus(), "failFilt", null);
            		myDebug.important(" Device did not match the discovery filter " + myDevice, new Object[0]);

            		// The node is deleted before the target status and discovery reply so a
            		// waiting requester never sees a filtered node as present.
            		MxNodeController.getDefaultControllerNoEx().deleteNode(new MxCoreTransaction(), myDevice);
            		if (myJobTargetStatus!=null)
            		{
            			myJobTargetStatus.setState(MxTargetState_t.FAILED);
            			updateCurrentTargetStatus(myJobTargetStatus);
            		}
            		
	                sendDiscoveryResponseIfNeeded();
            		// --- clear the coordinator 
            		myIdCoordinator.clear();
            		return;
            	}	 
            }
			
			// ---- add the unique identifiers found by the Id coordinator to theIdInfoData, then resolve duplicates
			myDebug.fine("<<<<------------Resolve node for dev="+ myDevice.getDeviceNameStandard() + " - check for duplicates -------->>>>");
            myDbgStr = "Resolve node - check for duplicates";
			
			// -- check for virtual system before trying merge
			boolean devVirtual = isDeviceVirtual(myDevice);

		    // find all uniqueIdentifiers, resolve to this node
		    List<String> uniqIdList = myIdCoordinator.getUniqueIdentifiers();
		    // Unique identifiers go to the front of the agent UUID list so the resolver sees them
		    // before any identifiers already present.
		    theIdInfoData.getAgentUUIDList().addAll(0, uniqIdList);
		   
		    // -- critical section for resolve and add
		    synchronized (OTHER_HOST_NAME) 
		    {
				// Only do this if not a virtual system, because we never want to merge virtual context to virtual system
			    if (devVirtual == false)
				{
				    // Now see if we have found it in DB before? If so, merge 2 together.
				    MxNode resolvedNode = null;
				    try			    
				    {
				    	DiscoverySystemResolver resolver = new DiscoverySystemResolver(myDevice);
				    	if (mySourceOfDiscoveryRequest != null)
				    	{
				    		String discSource = mySourceOfDiscoveryRequest.getDiscoverySource();
				    		if (discSource.equals("Ping") == true)
				    		{			    			
				    			resolver.setIsAutoDiscovery();
				    		}
				    	}
				    	resolvedNode = resolver.resolveByIdentifiers(myDevice, theIdInfoData);
				    }		    
				    catch (Throwable ex2) 
				    {
				  	  myDebug.panic(ex2);
				    }
				    
				    // --- the resolver found the node, but by a different key (it's in the DB)
					if (resolvedNode != null && myDevice.getKey() != resolvedNode.getKey())
					{				
					  		myDebug.fine("using node from resolver, will merge data "+resolvedNode.getDebugString());
					  	
					  		// -- do the merge
							doNodeMerge(resolvedNode);

							// A pending node was never added, yet it is deleted here after its
							// data went into the resolved node; merge must run first or its
							// addresses, URLs and paths are lost.
							if (myDevice.isDevicePending())
							{
								myDebug.fine("Also remove source node as it was merged to existing. " + myDevice.getDebugString());
								MxNodeController.getDefaultControllerNoEx().deleteNode(new MxCoreTransaction(), myDevice);
							}
							
					  		// -- will use the resolved node in remainder
					  		myDevice = resolvedNode;
					}
				}
			    else
			    {
			    	myDebug.fine("  ---- >>> device is virtual, no need to do merge - by UUID that is");
			    }
			    
			    // ---- put the serial number found back on the MxNode
			    if(theIdInfoData.getSerialNumber() != null && theIdInfoData.getSerialNumber().trim().length()>0)
			    {
			    	myDevice.setSerialNumber(theIdInfoData.getSerialNumber().trim()); 
			    }
				
				// -- if pending, now add to DB
			    if(myDevice.isDevicePending())
			    {
					appendMxTargetStatusOutput(getTargetStatus(), "passFilt", null);
					myDebug.fine(" Device passes the discovery filter, will add " + myDevice);
					try 
					{
						MxNodeController.getDefaultControllerNoEx().addNode(new MxCoreTransaction(), myDevice);
						
		              // putting status of PING into DB
						if (myDevice.canDeviceBePolled())
						{
							NodeStatus nodeStatus = new NodeStatus(myDevice.getDeviceKey());
							// The static status source is looked up lazily and shared by all
							// threads; the unsynchronized check may run the lookup more than once,
							// which only repeats the same lookup.
							if(statusSrcPING ==null)
							{
								statusSrcPING = NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource("compaq.hmma.PingStatus");
							}
							// Setting respondedToPing to false here also skips license, trust,
							// simple DC and associations below.
							if(pingRespond ==NodePinger.PING_NO_RESP)
							{
								myDebug.important("  <<<<<<<<<????????Ping Not Respond, Identification: "+myDevice.getDeviceNameStandard()+" could not ping device ????????>>>>>>> ", new Object[0]);
								respondedToPing = false;
							}
							else
							{
								nodeStatus.getStatusValues().put(statusSrcPING, DeviceStatusType.NORMAL);							
							}
			               
							NodeStatusManager.getDefaultManager().add(nodeStatus);
							myDebug.fine("<<<<------------dev="+ myDevice.getDeviceNameStandard() + " is added to db sucessfully -------->>>>");
						}
					}
					catch (MxException ex)
					{
						myDebug.exception(ex);
						if (myJobTargetStatus!=null)
						{
							myJobTargetStatus.setState(MxTargetState_t.FAILED);
							updateCurrentTargetStatus(myJobTargetStatus);
						}
						sendDiscoveryResponseIfNeeded();
						myIdCoordinator.clear();
						return;
					}
				}// end if pending
			    else   // --- now update the node in the db with the new agent UUID/Serial numbers, etc
			    {
					MxNodeController.getDefaultControllerNoEx().modifyNode(new MxCoreTransaction(), myDevice, false);
			    }
            }// end of synchronized block
            	
			myDbgStr = "add extra nodes discovered during identification";
			myDebug.fine("      ---> add extra nodes discovered during identification?");
	
			// -- NOTE that the case where nodes already exist, is handled in this routine. 
			addListOfMxNodes(theIdInfoData);

			// -- send the discovery response if needed
		    myDbgStr = "send disc msg";
			myDebug.fine("      ---> send discovery message");
		    sendDiscoveryResponseIfNeeded();

			// -- clear the coordinator
			myIdCoordinator.clear();
			myDebug.fine("<<<<------------ Identification Coordinator was cleared for dev="+ myDevice.getDeviceNameStandard() + " -------->>>>");
			
			// ---- license, trust, simple DC and associations only for devices that respond
			if ( respondedToPing )
			{
  				appendMxTargetStatusOutput(getTargetStatus(), "licMgr", null);
  				stLicTime = System.currentTimeMillis();
  				
                myDbgStr = "get license data";
	            GatherLicenseData licGetter = new GatherLicenseData();
	            licGetter.run(myDevice);
	            
	            totLicTime += (System.currentTimeMillis() - stLicTime);
	            stLicTime = 0;
	            
	            // ---- Call Trust Services to get trust status
	            stTrustTime = System.currentTimeMillis();
	            myDbgStr = "check trust";
	            boolean trusted = DetermineTrustStatus.makeTrustRequest(myDevice);
	            totTrustTime += (System.currentTimeMillis() - stTrustTime);
	            if (trusted)
	            {
	            	appendMxTargetStatusOutput(getTargetStatus(), "smhTrusted", null);	            	
	            }
	            else	            	
	            	appendMxTargetStatusOutput(getTargetStatus(), "smhNotTrusted", null);

	            stTrustTime = 0;
	            
				// run the simple dc - gets attributes for associations
	            appendMxTargetStatusOutput(getTargetStatus(), "limitedDc", null);
	            myDbgStr = "start gettting simple DC data";
				getSimpleDcAttributes(myDevice, theIdInfoData);
	            myDbgStr = "done getting simple DC data";
				
	            appendMxTargetStatusOutput(getTargetStatus(), "sysRelationship", null);
	            myDbgStr = "Run assoc";
				doNodeAssociations(myDevice, theIdInfoData);
	            myDbgStr = "Done assoc";
			}
			else
			{
  				myDebug.fine("  <<<???? Ping does not respond; no association is done. ???>>>");
  				if (myJobTargetStatus!=null)
  				// flag as failed if no management path manages the node
  				{
	                try
	                {
		                MxCoreTransaction tx = new MxCoreTransaction();
		                List existingMros = MpoController.getDefaultController().getListofManagementPathsManaging(tx, myDevice.getGUID());
		                // An empty list means nothing else manages this node, so an unreachable
		                // device counts as a failed target.
		                if (existingMros.size()==0)
  					    {
		                	myJobTargetStatus.setState(MxTargetState_t.FAILED);
  						    appendMxTargetStatusOutput(getTargetStatus(), "nopingresp", null);
  					    }
	                }
	                catch(Exception e)
	                {
	                	myDebug.panic(e);
	                }
  				}
			}

			// ---- Software Maintenance Switch status
			if(myDevice.getDeviceType().equals("Switch"))
			{
				NodeStatus nodeStatus = new NodeStatus(myDevice.getDeviceKey());
				nodeStatus.setDeviceKey(myDevice.getDeviceKey());
				nodeStatus.getStatusValues().put(SWDeploymentDcComp.SWStatusSource, DeviceStatusType.SW_SWITCH);
				try 
				{
					NodeStatusManager.getDefaultManager().update(nodeStatus);
				} 
				catch (NodeStatusPersistenceException nspe) 
				{
					myDebug.error("DeviceIdentifyThread. error updating status " + nspe);
				}
				
			}
			
	        myDbgStr = "Done ID  ";
			if (myJobTargetStatus!=null)
			{
				// COMPLETE is set only when no earlier step left a terminal state such as FAILED.
				if ( !myJobTargetStatus.isTerminal() ) {
					myJobTargetStatus.setState(MxTargetState_t.COMPLETE);
					updateCurrentTargetStatus(myJobTargetStatus);
				}
			}

			appendMxTargetStatusOutput(getTargetStatus(), "done", null);
			
		} 
		catch (Exception e) 
		{
	        myDbgStr = "Exception in ID  "+e;
			myDebug.panic( "EXCEPTION in Identification Thread " + e);
			myDebug.exception(e);
		}
		finally
		{
			// --- stats stuff
			long endTime = System.currentTimeMillis();
			long totalTime = endTime-startTime;
			totAllTime += totalTime;
			startTime = 0;			
			cnt++;

			// myDevice is non-null here because null devices return before this try block.
			myDebug.fine("Identification: Done with "+myDevice.getDeviceNameStandard()+" in "+totalTime+" milli seconds error ocurred "+errorOcurred);
		}
	   
    }
    
    /**
     * If identification was started by a discovery event, send the reply event when requested
     * and publish the discovery done message.
     */
    private void sendDiscoveryResponseIfNeeded()
    {
		if (myDiscEvent != null)
		{
            // The discovery event is assumed to be a GenericEvent; any other AutomationEvent fails
            // this cast.
            GenericEvent tmpEv = (GenericEvent) myDiscEvent;
			if (tmpEv.getData() instanceof  DiscoveryEventData)
			{
				DiscoveryEventData srcData = (DiscoveryEventData) tmpEv.getData();
				
                // --- if the waitforADD flag is set, reply with the same event as source
				if (srcData.getWaitForAdd())
				{
					AutomationEvent discResp = new GenericReplyEvent(this, "core.discover.node.done", myDiscEvent, null);
					InterconnectEngine.getDefaultEngine().fireEvent(discResp);
				}
				
				// The done message is published only when there is no auto-discovery status
				// object; the current device, if any, is reported as the sole successful node.
				if(srcData.getAutoDiscoveryStatusObj() == null)
				{
					List succesfullNodeIds = new ArrayList();
					List failedNodeIds = new ArrayList();
					if (getDevice() != null)
						succesfullNodeIds.add(getDevice().getObjectID());
					
					DiscoveryDoneJMSMessageBody jmsMsg = new DiscoveryDoneJMSMessageBody(succesfullNodeIds, failedNodeIds, false, "");
					DiscoveryJMSPublisher.setAyncJMSDiscoveryDoneMsg(jmsMsg);
		        }
			}
		}
		else
		{
			myDebug.fine("Identify without discovery event, must be ID task not discovery ");
		}  
    }

    /*
     * Given a device and identification information do a simple DC for the
     * "Identification Supplement" category and take serial number and product id from the results.
     */
    
    private void getSimpleDcAttributes(MxNode device, DeviceIdentificationData deviceIdInfo)
    {
        myDbgStr = "rm waker db";
        // --- timing
        stDcTime = System.currentTimeMillis();
        myDebug.fine(" <<<<----Start Simple DC for dev="+ device.getDeviceNameStandard()+ ", starttime="+stDcTime+" --->>>> ");
        RmWakerDcComp rwdcc = new RmWakerDcComp();
        rwdcc.determineOutputState(device);
        
        Vector simpleDcStorage = new Vector();
        DcCoordinator theDc = new DcCoordinator();
        myDbgStr = "simple DC";
    	
    	// --- set up the category list once
    	if (myDcCategoryList == null)
    	{
    		DCCategories dcCat = DCCategories.findCategoryByName("Identification Supplement");
    		Integer dcCatId = dcCat.getClassId();
    		myDcCategoryList = new Vector(1);
    		myDcCategoryList.addElement(dcCatId);
    		myDebug.finest("Simple dc, id data -- setup for category "+dcCat.getClassName()+" (classId="+dcCatId.intValue()+")");
    	}
        simpleDcStorage.clear();
        
        theDc.clear();
		theDc.setDevice(device);
      	theDc.setCollectSNMPDataState(true); 
      	theDc.setCollectDMIDataState(true);
      	theDc.setCollectWBEMDataState(true);
      	theDc.setCollectHistoricalDataState(false);

      	theDc.setCategoryList(myDcCategoryList);
  	    theDc.setUserStorage(simpleDcStorage);
  	    theDc.setTellReportingToRefresh(false);
  	    theDc.setUpdateCimTables(false);
  		theDc.run();
   	
       	myDebug.fine(" Got back from Simple dc, id data -- after run have "+simpleDcStorage.size());

       	// ---- check for errors 
		List<String> errList = theDc.getMessageIDs();
		if (errList == null || errList.size()==0)
		{
			appendMxTargetStatusOutput(getTargetStatus(), "limitedDcDone", null);
		}
		else
		{
			// - report the errors
			Iterator<String> iter = errList.iterator();
			while(iter.hasNext())
				appendMxTargetStatusOutput(getTargetStatus(), iter.next(), null);
		}
       	
   		// Iterate through the simple DC results and pick up serial number and product id
  	    Iterator iter = simpleDcStorage.iterator();
  	    while (iter.hasNext()) 
  	    {
  		    PolledDataResponse respData = (PolledDataResponse) iter.next();
  		    String idxStr = respData.getIndexString();
  		    String respondValStr = respData.getParsedResponseString();
  		    if (myDebug.check(40))
  		    {
  	  		    myDebug.finer("Looking at item data "+respData.getPolledItem().getPollId()+" idx "+idxStr+" val "+respondValStr);
  		    }
  	   	    
  		    // Poll ids 700, 710 and 714 are serial number sources; the first non-blank one wins
  		    // and an existing serial number is never overwritten.
  		    if ( (respData.getPolledItem().getPollId() == 700 ||
  		    	  respData.getPolledItem().getPollId() == 710 || 
  		    	  respData.getPolledItem().getPollId() == 714) &&
  			     respondValStr != null && respondValStr.trim().length() > 0 )
  		    {
  			    if ( deviceIdInfo.getSerialNumber() == null || deviceIdInfo.getSerialNumber().trim().length() == 0 )
  			    {
  	    			deviceIdInfo.setSerialNumber(respondValStr);
                    device.setSerialNumber(deviceIdInfo.getSerialNumber().trim());
  			    }	
  		    }
  		    // Poll id 715 sets the product id; a later 715 result replaces an earlier one, and
  		    // blank values are stored trimmed.
  		    if (respData.getPolledItem().getPollId() == 715 && respondValStr != null )
  		    {
  		    	device.setProductId(respondValStr.trim());
  		    }
  		    
  		    try
  		    {
  		      // The node is saved once per response item, not once after the loop.
  		      MxNodeController.getDefaultControllerNoEx().modifyNode(new MxCoreTransaction(), device, false);
  		    }
  		    catch (MxException ex) 
  		    {
  			      myDebug.exception(ex);
  		    }
  		    
  	    } // --- end of processing
  	    
  	    // ----- timing stuff 
        totDcTime += (System.currentTimeMillis() - stDcTime);
        myDebug.fine(" <<<<----Done Getting Simple DC for dev="+ device.getDeviceNameStandard()+ ", total DC time="+totDcTime+" --->>>> ");
        stDcTime = 0;
    }
    
    /*
     * This method is used to add data to the target status, in a central spot
     * 
     * @param propId - the text property tag ID
     * @param detail - additional details, appended as is
     */
    protected void appendMxTargetStatusOutput(MxTargetStatus currentTargetStatus, final String propId, final String detail) 
    {
			// Output is written only when both a job and a target status exist; discovery-only
			// runs have neither.
			if (currentTargetStatus != null && myJob!=null)
			{
				myDebug.finest("writing common MxTargetStatus log detail data {0}", new Object[]{propId});
				
				// Each append resets the exit code to 0 on both the status and its output.
				currentTargetStatus.setExitCode(0);
				MxTargetOutput output = currentTargetStatus.getOutput();
				if (propId != null)
				{
					currentTargetStatus.appendToOutput(propId);
				}
		        // -- append detail data passed in
				if (detail != null)
				{
					currentTargetStatus.appendToOutput(detail);
				}

				output.setExitCode(0);
			
				// -- NOTE - this will re-add the target status to the job 
				updateCurrentTargetStatus(currentTargetStatus);
			}
			else
				myDebug.finer("Cannot update target status for ID thread, no job or no target status - Discovery?");
    }

    /*
     * Uniform place to put target status into the job and report the change
     */
    protected void updateCurrentTargetStatus(MxTargetStatus targetStatus) 
    {      
    	if (myJob != null && targetStatus!=null)
    	{
    			// The job gets a clone so later changes to this thread's status object do not
    			// alter what was recorded.
    			myJob.addTargetStatus((MxTargetStatus) targetStatus.clone());
    			reportStatusChange(targetStatus);
    	}
    }
    
    /**
     * This method is used to send the state change to the automated job manager
     * 
     * @param targetStatus - the status object whose state you want to change
     */
    private void reportStatusChange(final MxTargetStatus targetStatus)
    {
		try 
		{
			MxAutomationJobIfc myJobIfc = 
				(MxAutomationJobIfc) MxJobManager.getJobIfc(myJob.getJobID());
    		myJobIfc.updateTargetStatus((MxTargetStatus) targetStatus.clone());
    		
    		// Job status is pushed only once the job itself is terminal; until then only the
    		// target status is sent.
    		if (myJob.getState().isTerminal())
    		{
    			myJobIfc.updateJobStatus(myJob); 
    		}    		
		} 
		catch (Exception ex) 
		{
			myDebug.exception(ex);
		}
    }
    
    /*
     *  Merges the discovered node into the node found in the DB by the resolver
     */
    private void doNodeMerge(final MxNode foundNodeByUUID)
    {
    	int foundNodeKey = foundNodeByUUID.getKey();
		int newNodeKey = myDevice.getKey();
		
		if (foundNodeKey != newNodeKey)
		{
		    myDebug.fine(	"system {0} has been resolved via resolver, found in DB {1}, different ",
			    new Object[] { myDevice.getDebugString(), foundNodeByUUID.getDebugString()});

	  		// Data flows from the discovered node into the found one; URLs and management paths
	  		// follow from key and GUID of the discovered node before it is removed by the caller.
	  		foundNodeByUUID.mergeNodeData(myDevice, true);  // true -> merge IP addresses
			
			// --- merge node URLs
  	  		try 
  	  		{
		      NodeUrlManager.getDefaultManager().mergeAllUrlsForNodeAtoNodeB(myDevice.getKey(), foundNodeByUUID.getKey());
    		  myDebug.fine(" --> merged all url for node a to node b ");
			}
  	  		catch (NodeUrlPersistenceException ex2) 
  	  		{
  	  			myDebug.exception(ex2);
			} 
  	  		
  	  		// DEVICE MANAGEMENT PATHS
  	  		try 
  	  		{
		      MpoController.getDefaultController().mergeManagementPathsFromNodeAtoNodeB(myDevice.getGUID(), foundNodeByUUID.getGUID());
    		  myDebug.fine(" --> merged managed path objects from node a to node b ");
			}
  	  		catch (MxObjectPersistenceException ex4) 
  	  		{
  	  			myDebug.exception(ex4);
			}
  	  		catch (MxUndefinedNodeException ex4) 
  	  		{
  	  			myDebug.exception(ex4);
			}
 
  	  		// --- run lmReconcile to reconcile licensing
            lmBean licenseBean = new lmBean();
            licenseBean.lmReconcile(myDevice, foundNodeByUUID);
            
            // --- clear snooze time of the found node if it has addresses
            if ((foundNodeByUUID.getSnoozeTime() == -2 || foundNodeByUUID.getSnoozeTime() == -3)
            		&& foundNodeByUUID.getIPAddressCount() > 0)
            {
            	foundNodeByUUID.setSnoozeTime(0);
            }
		}		
    }

    /**
     * Method to add virtual nodes found during identification to the
     * data base and to the device discovery queue.
     */
    private void addListOfMxNodes(DeviceIdentificationData devIDData) 
    {
    	MxNode existingNode = null;
       	String virtualNodeType=null;
       	// --- now get all the MxNodes for each type to process	
    	Iterator<String> iter = devIDData.getMultiListOfNodes().keySet().iterator();
    	while(iter.hasNext())
    	{
    		virtualNodeType = iter.next();
			myDebug.fine("    <<<<oooooo adding "+virtualNodeType + " oooooo>>>>");
			// --- each virtual type is only added if its discovery setting is checked
			if(virtualNodeType.equalsIgnoreCase("hpvmguest")) 
			{
				String hpvmguestDisc = GlobalSettings.getProperty("hpvmDisc_enabled_state", "NOT");
				if (hpvmguestDisc.equalsIgnoreCase("checked")==false)
				{
					myDebug.fine(" ---> the hpvmguest discovery check-box is not checked ");
					continue;
				}
			}
			else if(virtualNodeType.equalsIgnoreCase("npar")) 
			{
				String nparDisc = GlobalSettings.getProperty("nparDisc_enabled_state", "NOT");
				if (nparDisc.equalsIgnoreCase("checked")==false)
				{
					myDebug.fine(" ---> the npar discovery check-box is not checked ");
					continue;
				}
			}
			else if(virtualNodeType.equalsIgnoreCase("vpar")) 
			{
				String vparDisc = GlobalSettings.getProperty("vparDisc_enabled_state", "NOT");
				if (vparDisc.equalsIgnoreCase("checked")==false)
				{
					myDebug.fine(" ---> the vpar discovery check-box is not checked ");
					continue;
				}
			}
			else
			{
				myDebug.fine("   ---> found list of nodes for virtualType="+virtualNodeType+", don't need to add them for bullwinkle");
				continue;
			}
			
    		ArrayList<MxNode> virtualNodeList = devIDData.getListOfNodesByType(virtualNodeType);
    		
    		// --- critical section while checking the db for existence 
    		synchronized(virtualNodeList)
    		{
				for( MxNode aNode : virtualNodeList)
				{
					existingNode = null;
					String curUniqueIdent = aNode.getUniqueIdentifier();
					// Nodes with an empty unique identifier are neither looked up nor added.
					if(curUniqueIdent.equalsIgnoreCase(""))
						continue;
					try
					{
						// The lookup goes first by normalized unique identifier, then by agent
						// UUID; existing nodes are only queued for discovery, never re-added.
						existingNode = MxNodeController.getDefaultControllerNoEx().getNodeByNormUniqueIDENT(curUniqueIdent);
					}
					catch(MxUndefinedNodeException ex3)
					{
						myDebug.fine("  <<-->> node="+aNode.getDebugString()+" not found in db"+
								", uniqueIDENT="+curUniqueIdent);
					}
					if(existingNode != null)//node is in the DB try merge
					{
						myDebug.fine("  <<-->> found the node="+aNode.getDebugString()+" in db, trying merge "+
								", uniqueIDENT="+curUniqueIdent);
						if (aNode.getIPAddressCount()>0)
							addToDiscoveryList(aNode);
					}//end if add node
					else
					{
						try
						{
							existingNode = MxNodeController.getDefaultControllerNoEx().getNodeByAgentUUID(curUniqueIdent);
						}
						catch(MxUndefinedNodeException ex3)
						{
							myDebug.fine("  <<-->> node="+aNode.getDebugString()+" not found in db"+
									", agentUUID="+curUniqueIdent);
						}
						if(existingNode != null)//node is in the DB try merge
						{
							myDebug.fine("  <<-->> found the node="+aNode.getDebugString()+" in db, trying merge "+
									", agentUUID="+curUniqueIdent);
							if (aNode.getIPAddressCount()>0)
								addToDiscoveryList(aNode);
						}//end if
						else
						{
							// NOT FOUND IN DB - add and discover if it has an IP
							if(existingNode == null)
							{
								try
								{
									MxNodeController.getDefaultControllerNoEx().addNode(new MxCoreTransaction(), aNode);
									myDebug.fine("  <<-->> added node="+aNode.getDebugString()+" to db"+
											", uniqueIDENT="+curUniqueIdent);
									// ---- add to discovery list if got IP
									if (aNode.getIPAddressCount()>0)
										addToDiscoveryList(aNode);
								}
								catch (MxException e) 
								{
									myDebug.panic("  <<<????>>>MxNodeController.addNode() returns an exception in addListOfMxNodes() for node= "+
									aNode.getNameString()+", uniqueID="+curUniqueIdent);								}
					        }
						}//end else
					}
				}//end for
    		}//end syncronized
    	}
    }
    
    private void addToDiscoveryList(MxNode nodeToDiscover)
    {
		boolean doIdentification = false;
		try
		{
			// Only a node with an address gets its snooze cleared and identification requested;
			// otherwise discovery runs without identification.
			if (nodeToDiscover.getIPAddressCount()>0)
			{
				//clear snooze time
				nodeToDiscover.setSnoozeTime(0);
				doIdentification=true;
			}
			
			DiscoveryController.getDefaultController().discoverASystem(new MxCoreTransaction(), nodeToDiscover, doIdentification,"ID", false);
		}
		catch (MxException e)
		{
			myDebug.fine(" DiscoverASystem caught an exception"+nodeToDiscover.getIPAddress(0)+"exception="+e.getLocalizedMessage());
		}
    }

    private void doNodeAssociations(MxNode device, DeviceIdentificationData devIDData)
    {
		stAssocTime = System.currentTimeMillis();
		myDebug.fine("<<<<------------Start node association handlers for dev="+ 
				myDevice.getDeviceNameStandard() + " starts at="+stAssocTime+" -------->>>>");
		try
		{
			NodeAssociationsManager myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
			myNodeAssociationsManager.startDeviceAssociations(device.getDeviceKey(), devIDData);
		}
		catch (NodeAssociationsPersistenceException nape)
		{
			myDebug.error("NodeAssociationsPersistenceException in deviceIdentifyThread " + nape);
			myDebug.exception(nape);
		}
        catch (Throwable ex) 
        {
            myDebug.panic(ex);
        }
		totAssocTime += (System.currentTimeMillis()-stAssocTime);
		myDebug.fine("<<<<------------End node association handlers for dev="+ 
				myDevice.getDeviceNameStandard() + " total association time="+totAssocTime+" -------->>>>");   
		stAssocTime = 0;
    	
    }//end association    
    
    /*
     * @param device - the mx node in question
     * @param ipaddress - the working address of the device
     * @param pingRet - the ping result
     * @return true if the device responded to ping
     */
    private boolean isDeviceRespondedToPing(MxNode device, String ipaddress, int pingRet)
    {
        boolean respondedToPing = true;
    	if(ipaddress == null)    	
    	{
    		myDebug.important("Identification: " + device.getDeviceNameStandard()+" has no working address", new Object[0]);
    		respondedToPing = false;
    	}
    	
    	// A changed primary address counts as no response, so the follow-on steps are skipped for
    	// this run.
    	if(pingRet == NodePinger.PING_IPRESP_CHANGE)
    	{
    		myDebug.error("Identification: " + device.getDeviceNameStandard()+" ** pinged device, but got new primary address - ID will not run, discover message was sent");
    		respondedToPing = false;
    	}
    	
    	if(pingRet == NodePinger.PING_NO_RESP)
    	{
    		myDebug.error("Identification: " + device.getDeviceNameStandard()+" ** pinged device, it did not respond");
    		respondedToPing = false;
    	}
        if(respondedToPing)
			myDebug.fine("  <--->device=", new Object[] {device.getDeviceNameStandard()+" responded to ping "});
        else
			myDebug.fine("  <--->device=", new Object[] { device.getDeviceNameStandard()+" doesn't respond to ping "});    		
        return respondedToPing;
    }
    
    /**
     * The option to filter is based on discovery source: ping, manual, ident, SNMP trap or generic event.
     * 
     * Then, if the filter is enabled, make sure the type matches one of the selected choices.
     * 
     * @param devIDData the identification data
     * 
     * @return the boolean which tracks if it passes
     */
    private boolean doesDevicePassFilter( DeviceIdentificationData devIDData)
    {
		// First check to make sure we should even be filtering this device
    	boolean isOkToFilter = false;
    	// Filtering applies only to the listed discovery sources; a null source or any other
    	// source passes every device.
    	if (mySourceOfDiscoveryRequest != null)
    	{
	    	String discSource = mySourceOfDiscoveryRequest.getDiscoverySource();
	    	if (discSource.equals("Ping") == true ||
	    		discSource.equals("Manual") == true ||
	    		discSource.equals("ID") == true ||
	    		discSource.equals("SNMP Trap") == true ||
	    		discSource.equals("Generic Event") == true)
	    	{
	    		isOkToFilter = true;
	    		myDebug.fine("[doesDevicePassFilter] Discovery source = " + discSource + ", it's okay to filter");
	    	}
    	}
    	
    	boolean passesFilter = true;
		String compareDeviceType = myDevice.getDeviceType();
		// Cluster, enclosure and rack are matched against "Server" in the filter settings.
		if (myDevice.getDeviceType().equals("Cluster") || myDevice.getDeviceType().equals("Enclosure") || myDevice.getDeviceType().equals("Rack"))
			compareDeviceType = "Server";
		
    	if ((isOkToFilter == true) && (GlobalSettings.getProperty("DiscFilterState", "").equals("enabled")))
		{
		   	String curSettings = GlobalSettings.getProperty("DiscFilterTypes", "");
			StringTokenizer devTypeParser = new StringTokenizer(curSettings, ",");

			myDebug.fine("\t[doesDevicePassFilter] Valid types are -"+curSettings);

			Vector curSelections = new Vector(15);
			String stringValue;
			while (devTypeParser.hasMoreTokens())
			{
				stringValue = devTypeParser.nextToken();
				curSelections.addElement(stringValue);
			}
			
			// An enabled filter with an empty type list passes every device.
			if (curSelections.size() > 0)
			{
				// Checks run in order and stop at the first matching branch; "OnlyHp" excludes the
				// "OnlyMgmt" check. With plug-ins skipped, neither check can fail a device.
				if (curSelections.contains("Storage") == false &&
					hasStorageSubtypes() == true)
				{
					// If they didn't select "Storage" as a type to manage, but there's an SMI or Storage
					// subtype present, we will filter it out.
					myDebug.fine("\tDevice being FILTERED OUT for SMI or Storage subtypes.");
					passesFilter = false;
				}
				else if (curSelections.contains(compareDeviceType) == false)
				{
					// Device type did not match the types being requested to manage
					myDebug.fine("\tDevice being FILTERED OUT for device type that does not match discovery filter.");
					passesFilter = false;
				}
				else if (curSelections.contains("OnlyHp") == true)
				{
	                if (mySkipIdentifers == false && devIDData.getIsCompaqAndHpDevice() == false)
	                {
		                // Device is not an HP device for this 'only' check
	                    myDebug.fine("\tDevice being FILTERED OUT for not being an HP device.");
		                passesFilter = false;
	                }
				}
				else if (mySkipIdentifers == false && curSelections.contains("OnlyMgmt") == true &&
						 myDevice.getIsProtocolSupported(MgmtProtoType_t.SNMP_PROTO) == false && 
						 myDevice.getIsProtocolSupported(MgmtProtoType_t.DMI_PROTO) == false && 
						 myDevice.getIsProtocolSupported(MgmtProtoType_t.HTTP_PROTO) == false && 
						 myDevice.getIsProtocolSupported(MgmtProtoType_t.WBEM_PROTO) == false && 
						 myDevice.getIsProtocolSupported(MgmtProtoType_t.SSH_PROTO) == false)
				{
					// If we are checking for only manageable devices, make sure the device showed up in a protocol
					// that we use for managing devices. Otherwise, we'll be filtering it out.
					myDebug.fine("\tDevice being FILTERED OUT for not being manageable - it has no mgmt protocols.");
					passesFilter = false;
				}				
				
			}
		}
		myDebug.fine("[doesDevicePassFilter] dev=" + myDevice.getDeviceNameStandard() + ", passes=" + passesFilter + "\n");		
    	return passesFilter;
    }
    
    // --- test for subtypes SMI and STORAGE
    private boolean hasStorageSubtypes()
    {
    	List<String> devSubtypes = myDevice.getDeviceSubTypes();
		return (devSubtypes.contains(NodeSubTypeMapper.SMI_SUBTYPE.toString()) ||
				devSubtypes.contains(NodeSubTypeMapper.STORAGE_SUBTYPE.toString()));
    }
    
    /*
     *  Uses the SNMP system name to decide which of the found and discovered nodes to keep
     *  @return null when no change is made, else MxNode that is retained in the merge operation
     */    
    private MxNode fixNodeWithMib2SysName(MxNode foundNodeByUUID)
    {
    	MxNode nodeToKeep = null;
    	int foundNodeKey = foundNodeByUUID.getKey();
		int newNodeKey = myDevice.getKey();
		String foundNodeSnmpSysName = foundNodeByUUID.getDeviceName(1);
		String discDevSnmpSysName = myDevice.getDeviceName(1);
		String discDevNodeName = myDevice.getNameString();
		if(getSourceOfDiscoveryRequest() != null && getSourceOfDiscoveryRequest().getNodeToDiscover() != null)
		{
			discDevNodeName = getSourceOfDiscoveryRequest().getNodeToDiscover().getNameString();
		}
		// Same key: the node can only be kept with the requested address made primary; returns
		// null when nothing changed.
		if (foundNodeKey == newNodeKey)
		{
			if(discDevSnmpSysName != null && discDevSnmpSysName.length() > 0 )
			{
        	    myDebug.fine("  ---> disc dev SNMP SYS name="+discDevSnmpSysName);
				if(getSourceOfDiscoveryRequest() != null && getSourceOfDiscoveryRequest().getNodeToDiscover() != null)
				{
					discDevNodeName = getSourceOfDiscoveryRequest().getNodeToDiscover().getNameString();
					if(discDevSnmpSysName.equalsIgnoreCase(discDevNodeName))
					{
						if(getSourceOfDiscoveryRequest() != null)
						{
				  	    	MxNode srcNode = getSourceOfDiscoveryRequest().getNodeToDiscover();
				  	    	String srcIp = srcNode.getWorkingAddress();
				  	    	if(srcIp != null && myDevice.getWorkingAddress() != null &&
				  	    		!myDevice.getWorkingAddress().equals(srcIp))
				  	    	{
				  	    		myDebug.fine("  ---> disc dev SNMP SYS set primary IP to {0} for name={1}", new Object[]{srcIp, discDevSnmpSysName});
				  	    		myDevice.setActiveIpAddress(srcIp, true);
				        	    nodeToKeep = myDevice;
				  	    	}
						}
					}
				}				
			}
			return nodeToKeep;
		}

		// Different keys with the same non-blank SNMP system name: the node whose requested name
		// matches that system name is preferred.
		if(discDevSnmpSysName != null && discDevSnmpSysName.length() > 0 &&
		   foundNodeSnmpSysName != null && foundNodeSnmpSysName.length() > 0 &&
		   foundNodeSnmpSysName.equalsIgnoreCase(discDevSnmpSysName))
		{
			myDebug.fine("  ---> disc dev SNMP SYS name="+discDevSnmpSysName);
			if(discDevNodeName.equalsIgnoreCase(foundNodeSnmpSysName))
			{
				// --- disc dev node name matches the sys name, current node is preferred
				myDebug.fine("For SysName and primary IP, use current node as preferred");
				return handleClusterAppNameAndIPs(myDevice, foundNodeByUUID);
			}
			else
			{
				// --- found node is the one to use
				myDebug.fine("For SysName and primary IP, use foundbyId node as preferred");
				return handleClusterAppNameAndIPs(foundNodeByUUID, myDevice);
			}
		}
		
		return nodeToKeep;
    }
    
	private MxNode handleClusterAppNameAndIPs(MxNode preferred, MxNode second)
	{
		Iterator<String> discDevIPAddrIter=null;
		MxNode nodeToKeep = null;
		MxNode nodeToDel = null;
		boolean isUsingSecondary = false;
		// -- check if using "second" node that is already in the db
		if( preferred.isDevicePending() && second.isDeviceInDB())
		{
			discDevIPAddrIter = preferred.getIPAddressList().iterator();
			nodeToKeep = second;
			nodeToDel = preferred;
  	    	isUsingSecondary = true;
		}
		else if (second.isDevicePending() && preferred.isDeviceInDB())
		{
			discDevIPAddrIter = second.getIPAddressList().iterator();
			nodeToKeep = preferred;
			nodeToDel = second;
		}
		else
		{
			discDevIPAddrIter = preferred.getIPAddressList().iterator();
			nodeToKeep = preferred;
			nodeToDel = second;		
		}
		// --- add both host names to the other host name list
		String foundNodeFDNSName = preferred.getHostName();
		String discDevFDNSName = second.getHostName();
		List otherFDNSNames = nodeToKeep.getClientAttributeList(OTHER_HOST_NAME);
		if(otherFDNSNames == null)
			otherFDNSNames = new ArrayList();

		if (foundNodeFDNSName != null && foundNodeFDNSName.length()> 0)
		{
			if (otherFDNSNames.contains(foundNodeFDNSName) == false)
				otherFDNSNames.add(foundNodeFDNSName);
		}
		if (discDevFDNSName != null && discDevFDNSName.length()> 0)
		{
			if (otherFDNSNames.contains(discDevFDNSName) == false)
				otherFDNSNames.add(discDevFDNSName);
		}
		if(otherFDNSNames.size() > 0)
		{
			nodeToKeep.setClientAttributeList(OTHER_HOST_NAME,otherFDNSNames);
		}
  	    // --
  	    if(isUsingSecondary)
  	    {
  	    	// -- take the name of the preferred node
  	    	nodeToKeep.setHostName(preferred.getHostName());
  	    	nodeToKeep.setName(preferred.getName());
        }
        // -- MERGE ip address from disc device into found node
        boolean setPrimary=false;
        while(discDevIPAddrIter.hasNext())
        {
        	String curIp = discDevIPAddrIter.next();
        	// first address becomes the active one when using the secondary node
  	    	if(isUsingSecondary && !setPrimary)
  	    	{
  	    		nodeToKeep.setActiveIpAddress(curIp, true);
  	    		setPrimary = true;
  	    	}
  	    	else
  	    	{
  	    		nodeToKeep.addIPAddress(curIp);
  	    	}
        	// Each moved address is removed from the node to delete, so it cannot stay attached to
        	// both nodes.
        	nodeToDel.removeIPAddress(curIp);
        	myDebug.fine(" --> added ip address from discover device to foundNodeByUUID");
        }
        if(nodeToDel != null )
        {
    		myDebug.fine("Will delete cluster app node not yet added to db {0} ", new Object[] {nodeToDel.getDebugString()});
    	    try
    	    {
    	    	MxNodeController.getDefaultControllerNoEx().deleteNode(new MxCoreTransaction(), nodeToDel);
            }
            catch (MxUndefinedNodeException ex)
            {
            	myDebug.fine(" disc node is not yet added; delete failed, it's okay");
            }
            catch(MxException e)
            {
            	myDebug.fine(" delete failed due to other exceptions, e="+e.getMessage());
            }
        }
		return nodeToKeep;
	}
	
	// a cluster, a complex or a node with the virtual flag set counts as virtual
    private boolean isDeviceVirtual(MxNode tmpDev)
    {
    	boolean isDeviceVirtual = false;
    	String isThisACluster = tmpDev.getSWAttribute("isThisACluster");
    	// A cluster or complex is identified by device type or by its "yes" attribute; the virtual
    	// flag alone also counts.
    	if(tmpDev.getDeviceType().equals("Cluster") || (isThisACluster != null && isThisACluster.equals("yes")) )
    	{
    		myDebug.fine("  ---> device is a cluster, dev="+tmpDev.getHostName());
    		isDeviceVirtual = true;
    	}
    	else
    	{
    		String isThisAComplexNode = tmpDev.getSWAttribute("isThisAComplexNode");
    		if(tmpDev.getDeviceType().equals("Complex") || (isThisAComplexNode != null && isThisAComplexNode.equals("yes")) )
        	{
        		myDebug.fine("  ---> device is a complex, dev="+tmpDev.getHostName());
        		isDeviceVirtual = true;
        	}
        	else
        	{
        		String isVirtualSet = tmpDev.getSWAttribute("isVirtualNode");
        		if(isVirtualSet != null && isVirtualSet.equals("yes"))
        		{
        			isDeviceVirtual = true;
        			myDebug.fine("  ---> device is has virtual flag set, dev="+tmpDev.getDebugString());
        		}
        	}
    	}
    	return isDeviceVirtual;
    }
}
