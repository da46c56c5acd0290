package oz.framework.cp.message.repository;

/**
 * The server's name for the repository constants; they are the client's (001) interface.
 */
public interface OZRepositoryConst extends oz.cframework.cp.message.repository.OZRepositoryConst {
}
