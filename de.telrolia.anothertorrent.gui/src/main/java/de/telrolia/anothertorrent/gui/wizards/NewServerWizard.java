/*
 * Runs a three-page wizard that creates a server entry or, after setInput, replaces an existing
 * one. The type-selection page decides which detail page, XML-RPC or socket, is stored in
 * usedServerPage, and canFinish and performFinish consult only that page. On finish, the chosen
 * page builds a Server, which is added to the core ServerManager, saved and handed to ServerView.
 * setInput has to be called before the pages create their controls, because they read edit and
 * server then to prefill their fields.
 */
package de.telrolia.anothertorrent.gui.wizards;

import de.telrolia.anothertorrent.core.AnotherTorrentCore;
import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.core.servers.ServerManager;
import de.telrolia.anothertorrent.gui.views.ServerView;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

/**
 * This Wizard is used for creating new Servers or editing existing ones
 */
public class NewServerWizard extends Wizard {

	public static final String ID = "de.telrolia.anothertorrent.gui.wizards.NewServerWizard";
	
	protected NewXmlRpcServerWizardPage newXmlRpcServerWizardPage = null;
	protected NewSocketServerWizardPage newSocketServerWizardPage = null;
	protected SelectServerTypeWizardPage selectServerTypeWizardPage =   null;
	
	/**
	 * Detail page picked by the type-selection page; addPages starts it at the XML-RPC page, and
	 * SelectServerTypeWizardPage.isPageComplete reassigns it whenever it accepts a type.
	 */
	protected WizardPage usedServerPage = null;
	
	/**
	 * Set together with server by setInput; the pages read both to prefill fields, and
	 * performFinish removes that server before adding the rebuilt one.
	 */
	protected boolean edit = false;
	protected Server server = null;
	
	public NewServerWizard(){
		super();		
		setWindowTitle(Messages.NewServerWizard_1);
	}
	
	@Override
	public boolean canFinish(){
		boolean finish = false;
		// Calling the selection page's isPageComplete also updates usedServerPage as a side
		// effect, so the detail page checked next always matches the chosen type.
		if (selectServerTypeWizardPage.isPageComplete()){
			if (this.usedServerPage instanceof NewXmlRpcServerWizardPage){				
				finish = newXmlRpcServerWizardPage.isPageComplete();
			}
			else if (this.usedServerPage instanceof NewSocketServerWizardPage){
				finish = newSocketServerWizardPage.isPageComplete();
			}
		}
		
		return finish;
	}

	@Override
	public void addPages(){		
		super.setNeedsProgressMonitor(true);		
		selectServerTypeWizardPage = new SelectServerTypeWizardPage("Select Server Type"); 
		newXmlRpcServerWizardPage = new NewXmlRpcServerWizardPage(Messages.NewServerWizard_2);
		newSocketServerWizardPage = new NewSocketServerWizardPage("New Socket Server");
		addPage(selectServerTypeWizardPage);
		addPage(newXmlRpcServerWizardPage);		
		addPage(newSocketServerWizardPage);		
		
		usedServerPage = newXmlRpcServerWizardPage;
	}

	@Override
	public boolean performFinish() {		
		// This local shadows the field: the local is the newly built entry, while this.server is
		// the entry being edited.
		Server server = null;
		if (this.usedServerPage instanceof NewXmlRpcServerWizardPage){
			server = newXmlRpcServerWizardPage.getServer();
		}
		else if (this.usedServerPage instanceof NewSocketServerWizardPage){
			server = newSocketServerWizardPage.getServer();
		}
		else {
			return false;
		}
		// add the server
		// remove this server if we are editing, and save the manager
		ServerManager sm = AnotherTorrentCore.getDefault().getServerManager();
		// Editing replaces the old entry: it is removed from the manager first, and then the
		// rebuilt one is added and the manager saved.
		if (this.edit){
			sm.removeServer(this.server);
		}
		sm.addServer(server);
		sm.save();
		ServerView.setInput(sm);
		return true;
	}

	public void setInput(Server server) {
		this.server = server;
		this.edit = true;		
	}


}
