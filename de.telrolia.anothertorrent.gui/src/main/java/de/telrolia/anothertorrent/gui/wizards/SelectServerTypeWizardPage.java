/*
 * First wizard page: it takes a server name and a type and decides which detail page follows.
 * isPageComplete validates the input and, as a side effect, points the wizard's usedServerPage at
 * the XML-RPC or socket page that matches the chosen type; getNextPage returns that page, and
 * canFinish relies on the same call. A name is accepted only if it is non-blank and not already
 * known to the core ServerManager, unless editing keeps the server's current name. In edit mode,
 * the name and type are prefilled from the edited server.
 */
package de.telrolia.anothertorrent.gui.wizards;

import de.telrolia.anothertorrent.core.AnotherTorrentCore;
import de.telrolia.anothertorrent.core.servers.ServerType;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SelectServerTypeWizardPage extends WizardPage {
	
	private Text name = null;
	private Combo type = null;	
	
	protected SelectServerTypeWizardPage(String pageName) {
		super(pageName);
		super.setTitle("Select Server Type");
		super.setDescription("Select the server type.");				
	}
	
	/**
	 * Read by both detail pages when they build the Server, so the name is trimmed once here.
	 */
	public String getServerName(){
		return name.getText().trim();
	}
	
	@Override
	public IWizardPage getNextPage(){
		// Returns whatever isPageComplete last selected; before any successful check this is the
		// XML-RPC page set in addPages.
		return ((NewServerWizard)getWizard()).usedServerPage;
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(2, false));
		
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		
		GridData gdInput = new GridData();
		gdInput.horizontalAlignment = SWT.FILL;
		gdInput.grabExcessHorizontalSpace = true;
		
		Label lname = new Label(main, SWT.NONE);
		lname.setLayoutData(gd);
		lname.setText(Messages.NewServerWizardPage_4);
		
		name = new Text(main, SWT.SINGLE | SWT.BORDER );		
		name.setLayoutData(gdInput);
		name.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				setPageComplete(isPageComplete());
			}			
		});
		
		Label ltype = new Label(main, SWT.LEFT);
		ltype.setLayoutData(gd);
		ltype.setText("Select Server Type");
		
		type = new Combo(main, SWT.BORDER);
		type.setLayoutData(gdInput);
		// The entries are the enum names, and isPageComplete compares the combo text with these
		// same names to choose the detail page.
		type.add(ServerType.XMLRPC.name());
		type.add(ServerType.SOCKET.name());
		// Index 0 makes XML-RPC the default, which matches the usedServerPage that addPages sets
		// first.
		type.select(0);
		
		type.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				setPageComplete(isPageComplete());
			}			
		});
		
		if (((NewServerWizard)getWizard()).edit){
			name.setText(((NewServerWizard)getWizard()).server.getName());
			// The type's enum name is written into the combo; the modify listener then re-runs
			// isPageComplete, which moves usedServerPage to the matching page, for example the
			// socket page for SOCKET.
			type.setText(((NewServerWizard)getWizard()).server.getType().name());
		}
		
		setControl(main);
	}
	
	/**
	 * Example: if a server named "home" exists, typing "home" fails unless that same server is
	 * being edited; "home2" with SOCKET selected returns true and selects the socket page.
	 */
	@Override
	public boolean isPageComplete(){
		
		// A name already known to the manager is refused unless editing, when the edited server's
		// own name may be kept.
		if ((name != null && name.getText().trim().length() > 0) && (type != null && type.getSelectionIndex() != -1)
				&& (!AnotherTorrentCore.getDefault().getServerManager().serverExists(name.getText().trim())
						|| (((NewServerWizard)getWizard()).edit && name.getText().trim().equals(((NewServerWizard)getWizard()).server.getName())))){
			// now show the right page
			if (this.type.getText().equals(ServerType.XMLRPC.name())){
				((NewServerWizard)getWizard()).usedServerPage = ((NewServerWizard)getWizard()).newXmlRpcServerWizardPage;
				return true;
			}
			else if (this.type.getText().equals(ServerType.SOCKET.name())){
				((NewServerWizard)getWizard()).usedServerPage = ((NewServerWizard)getWizard()).newSocketServerWizardPage;
				return true;
			}
			
		}
		
		// Reached for a blank name, a taken name, no selection, or combo text that matches neither
		// type name; usedServerPage keeps its previous value.
		return false;
		
	}
}
