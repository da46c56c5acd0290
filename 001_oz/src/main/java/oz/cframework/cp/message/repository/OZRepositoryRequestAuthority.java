/*
 * Carries one repository permission request, which either sets a user's or group's permission on
 * an item or category or asks for it, and converts it to and from a stream. write emits the
 * inherited fields through super.write, then the request type as an int, then only the ids and
 * byte that this type needs. read consumes them in the same order into the same fields, so the two
 * switch bodies must change together.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

/** 
* <p> 제목: OZRepositoryRequestAuthority.java </p>
* <p> 설명: 사용자 권한관련 요청정보를 저장하는 클래스 </p>
*/
public class OZRepositoryRequestAuthority extends OZCPRequestAbstract {
	
	protected String userName;      //login name
	protected String password;      //password
	
	protected int gid;
	protected int uid;
	protected int itemId;
	protected int cid;
	
	/**
	 * Holds a permission level; the RP_AUTH_ values of OZRepositoryConst, 0 to 7, all fit in a
	 * byte.
	 */
	protected byte perm;
	
	public OZRepositoryRequestAuthority(){
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestAuthority"); 
	}
	
	public int getGid() {
		return gid;
	}
	
	public void setGid(int gid) {
		this.gid = gid;
	}
	
	public int getUid() {
		return uid;
	}
	
	public void setUid(int uid) {
		this.uid = uid;
	}
	
	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	
	public int getCid() {
		return cid;
	}
	
	public void setCid(int cid) {
		this.cid = cid;
	}

	/**
	 * @return the perm
	 */
	public byte getPermission() {
		return perm;
	}

	/**
	 * @param perm the perm to set
	 */
	public void setPermission(byte perm) {
		this.perm = perm;
	}

	@Override
	public void read(CJDataInputStream dis) throws IOException{
		
		super.read(dis);
		setType(dis.readInt());
		
		// A type with no case here reads only the base fields and the type, matching write, and
		// leaves the ids and permission unchanged.
		switch(type){
		// Item Authority
		case OZRepositoryConst.UPDATE_ITEM_USER_AUTH:
			setUid(dis.readInt());
			setItemId(dis.readInt());
			setPermission(dis.readByte());
			break;
		case OZRepositoryConst.UPDATE_ITEM_GROUP_AUTH:
			setGid(dis.readInt());
			setItemId(dis.readInt());
			setPermission(dis.readByte());
			break;
		// Get requests put the item or category id first and the user or group id second, the
		// reverse of the update requests. So GET_USER_AUTH_ITEM reads itemId then uid, while
		// UPDATE_ITEM_USER_AUTH reads uid, itemId, then the permission byte.
		case OZRepositoryConst.GET_USER_AUTH_ITEM:
			setItemId(dis.readInt());
			setUid(dis.readInt());
			break;
		case OZRepositoryConst.GET_GROUP_AUTH_ITEM:
			setItemId(dis.readInt());
			setGid(dis.readInt());
			break;
		// Category Authority
		case OZRepositoryConst.UPDATE_CATEGORY_USERAUTH:
			setUid(dis.readInt());
			setCid(dis.readInt());
			setPermission(dis.readByte());
			break;
		case OZRepositoryConst.UPDATE_CATEGORY_GROUPAUTH:
			setGid(dis.readInt());
			setCid(dis.readInt());
			setPermission(dis.readByte());
			break;
		case OZRepositoryConst.GET_USERAUTH_CATEGORY:
			setCid(dis.readInt());
			setUid(dis.readInt());
			break;
		case OZRepositoryConst.GET_GROUPAUTH_CATEGORY:
			setCid(dis.readInt());
			setGid(dis.readInt());
			break;
		}
	}

	@Override
	public void write(CJDataOutputStream dos) throws IOException{
		
		super.write(dos);
		// The type follows the base class fields, so read must call super.read before readInt to
		// reach the same position in the stream.
		dos.writeInt(getType());
		
		switch (type) {
			// Item Authority
			case OZRepositoryConst.UPDATE_ITEM_USER_AUTH:
				dos.writeInt(getUid());
				dos.writeInt(getItemId());
				dos.writeByte(getPermission());
				break;
			case OZRepositoryConst.UPDATE_ITEM_GROUP_AUTH:
				dos.writeInt(getGid());
				dos.writeInt(getItemId());
				dos.writeByte(getPermission());
				break;
			case OZRepositoryConst.GET_USER_AUTH_ITEM:
				dos.writeInt(getItemId());
				dos.writeInt(getUid());
				break;
			case OZRepositoryConst.GET_GROUP_AUTH_ITEM:
				dos.writeInt(getItemId());
				dos.writeInt(getGid());
				break;
			// Category Authority
			case OZRepositoryConst.UPDATE_CATEGORY_USERAUTH:
				dos.writeInt(getUid());
				dos.writeInt(getCid());
				dos.writeByte(getPermission());
				break;
			case OZRepositoryConst.UPDATE_CATEGORY_GROUPAUTH:
				dos.writeInt(getGid());
				dos.writeInt(getCid());
				dos.writeByte(getPermission());
				break;
			case OZRepositoryConst.GET_USERAUTH_CATEGORY:
				dos.writeInt(getCid());
				dos.writeInt(getUid());
				break;
			case OZRepositoryConst.GET_GROUPAUTH_CATEGORY:
				dos.writeInt(getCid());
				dos.writeInt(getGid());
				break;
		}
	}
	
	public void _printOut(){
		
	}
}
